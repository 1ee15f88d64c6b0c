package selsalor.selsalor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.SelsalorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the server replacement, started in-process per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String COMUNIDAD = "Penya Selsalor", ANA = "ana", FALCONS = "Els Falcons", BIEL = "biel",
            ATLETIC = "Atlètic Biel";

    protected SelsalorServer servidor;

    @Before
    public void arrancarServidor() throws Exception {
        servidor = new SelsalorServer(Paths.get("stubs/server"));
        servidor.start(SelsalorServer.portFromStrings(Paths.get("src/main/res/values/strings.xml")));
    }

    @After
    public void pararServidor() {
        servidor.stop();
    }

    /** Lets the app's requests run and their answers arrive, a few rounds for chained requests. */
    static void esperar() throws Exception {
        for (int i = 0; i < 4; i++) {
            // the serial executor runs this after the app's own tasks
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }
            }.execute().get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens each screen and leaves it while its requests still wait their turn, then lets the answers arrive */
    @SafeVarargs
    static void salirAntesDeLaRespuesta(Class<? extends Activity>... pantallas) throws Exception {
        final CountDownLatch turno = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    turno.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        for (Class<? extends Activity> c : pantallas) {
            Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().pause().stop().destroy();
        }
        turno.countDown();
        esperar();
    }

    /** Sets up server state as another user of the app would: one script, fields as name, value pairs */
    static String post(String script, String... campos) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < campos.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + texto(R.string.ip_server) + "/selsalor/"
                + script + ".php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pulsa el botón, espera las respuestas del servidor y devuelve el último toast */
    static String pulsar(Activity a, int boton) throws Exception {
        a.findViewById(boton).performClick();
        esperar();
        return toast();
    }

    static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void escribir(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        esperar();
        return activity;
    }

    /** Opens the activity that a started with the intent it sent, after checking its class. */
    static <T extends Activity> T seguir(Activity a, Class<T> clase) throws Exception {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return abrir(clase, intent);
    }

    /** The image that Picasso loads into a view; its dispatcher batches on the (paused) clock */
    static Drawable imagen(ImageView view) throws Exception {
        for (int i = 0; i < 40 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return view.getDrawable();
    }

    static AlertDialog dialogo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The first EditText inside a view, such as a dialog's name field */
    static EditText campo(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = campo(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The text that a list's row shows in one of its views */
    static String fila(ListView lista, int posicion, int id) {
        View row = lista.getAdapter().getView(posicion, null, lista);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ComunidadActivity comunidades(String usuario) throws Exception {
        return abrir(ComunidadActivity.class, new Intent(RuntimeEnvironment.getApplication(), ComunidadActivity.class)
                .putExtra("usuarioLogueado", usuario));
    }

    /** MainActivity of a team, as ComunidadActivity opens it. */
    static MainActivity principal(String usuario, String equipo) throws Exception {
        return abrir(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("usuario", usuario).putExtra("equipo", equipo).putExtra("comunidad", COMUNIDAD));
    }
}
