/*
 * Joins the user to a community by name through up to three server calls, each started from the
 * previous reply's callback. First comprobar_comunidad.php checks the name. If the community
 * exists, a dialog asks for a team name, which comprobar_equipo.php checks. If that name is free,
 * insertar_equipo.php receives community, user and team, and a "2" reply opens MainActivity with
 * those three values as extras. The username comes from static fields of ComunidadActivity.
 * Several failure branches click the join button again, which restarts the whole chain and reopens
 * the dialog.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

public class UnirseComunidadActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Later callbacks read this field again, so each request sends whatever community name it
     * holds at that moment.
     */
    EditText etUnirseComunidad;
    Button bUnirseComunidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unirse_comunidad);
        setTitle(getString(R.string.unirse_comunidad3));
        // The up arrow is the only way out, since back presses are ignored; onOptionsItemSelected
        // handles it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etUnirseComunidad = (EditText) findViewById(R.id.etUnirseComunidad);
        bUnirseComunidad = (Button) findViewById(R.id.bUnirseComunidad);

        bUnirseComunidad.setOnClickListener(this);
    }

    // Al darle al botón de <- que no te deje ir hacia la actividad anterior
    public void onBackPressed() {

    }

    /**
     * The up arrow rebuilds ComunidadActivity and passes both static username fields, either of
     * which may be null. Super's result is still returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent homeIntent = new Intent(this, ComunidadActivity.class);
                homeIntent.putExtra("usuarioLogueado", ComunidadActivity.usuarioLogueado);
                homeIntent.putExtra("usuarioRegistrado", ComunidadActivity.usuarioRegistrado);
                startActivity(homeIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * v is final because callbacks nested below call v.performClick() to restart the flow from the
     * community check.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bUnirseComunidad:
                // An empty community name gets a toast, and no request is sent.
                if(!etUnirseComunidad.getText().toString().equals("")) {
                    HashMap<String, String> hmUnirseComunidad = new HashMap<String, String>();
                    hmUnirseComunidad.put("txtComunidad", etUnirseComunidad.getText().toString());
                    PostResponseAsyncTask task = new PostResponseAsyncTask(this, hmUnirseComunidad, "", new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            // "1" means the community exists and opens the team dialog, "0" means
                            // it does not exist, and an empty body means no connection. Other
                            // replies do nothing.
                            switch (s) {
                                case "1":
                                    AlertDialog.Builder builder = new AlertDialog.Builder(UnirseComunidadActivity.this);
                                    builder.setTitle(getString(R.string.seleccionar_equipo));
                                    final EditText input = new EditText(UnirseComunidadActivity.this);
                                    input.setPadding(30, 30, 30, 30);
                                    // The LengthFilter caps the team name at 50 characters as it
                                    // is typed. The padding above is in pixels.
                                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                                    builder.setView(input);
                                    builder.setPositiveButton(getString(R.string.crear_equipo), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty team name shows a toast and re-clicks the
                                            // join button, so the community is checked again and a
                                            // fresh dialog appears.
                                            if (!input.getText().toString().equals("")) {
                                                // The name "sin equipo" is rejected in any letter
                                                // case, for example "Sin Equipo", and then the flow
                                                // restarts.
                                                if(!input.getText().toString().equalsIgnoreCase("sin equipo")) {
                                                    HashMap<String, String> hmEquipo = new HashMap<String, String>();
                                                    hmEquipo.put("txtEquipo", input.getText().toString());

                                                    // This request sends only txtEquipo, to test whether
                                                    // that team name is already taken.
                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(UnirseComunidadActivity.this, hmEquipo, "", new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            // "0" means the name is free, so the insert request
                                                            // goes out. "1" means it is taken, which shows a
                                                            // toast and restarts the flow. An empty body means
                                                            // no connection.
                                                            switch(s) {
                                                                case "0":
                                                                    HashMap<String, String> hmEquipoComunidad = new HashMap<String, String>();
                                                                    hmEquipoComunidad.put("txtComunidad", etUnirseComunidad.getText().toString());
                                                                    // Both ifs write the same key, so when both static
                                                                    // fields are set the registered username overwrites
                                                                    // the logged-in one. When both are null, txtUsuario
                                                                    // is not sent at all.
                                                                    if (ComunidadActivity.usuarioLogueado != null) {
                                                                        hmEquipoComunidad.put("txtUsuario", ComunidadActivity.usuarioLogueado);
                                                                    }

                                                                    if (ComunidadActivity.usuarioRegistrado != null) {
                                                                        hmEquipoComunidad.put("txtUsuario", ComunidadActivity.usuarioRegistrado);
                                                                    }
                                                                    hmEquipoComunidad.put("txtEquipo", input.getText().toString());

                                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(UnirseComunidadActivity.this, hmEquipoComunidad, "", new AsyncResponse() {
                                                                        @Override
                                                                        public void processFinish(String s) {
                                                                            // "0" shows equipo_en_comunidad and "1" shows
                                                                            // no_jugadores, and both leave the user here. "2" is
                                                                            // the only reply that moves on to MainActivity.
                                                                            switch(s) {
                                                                                case "0":
                                                                                    Toast.makeText(UnirseComunidadActivity.this, getString(R.string.equipo_en_comunidad), Toast.LENGTH_SHORT).show();
                                                                                    break;
                                                                                case "1":
                                                                                    Toast.makeText(UnirseComunidadActivity.this, getString(R.string.no_jugadores), Toast.LENGTH_SHORT).show();
                                                                                    break;
                                                                                case "2":
                                                                                    Intent intent = new Intent(UnirseComunidadActivity.this, MainActivity.class);
                                                                                    intent.putExtra("equipo", input.getText().toString());
                                                                                    intent.putExtra("comunidad", etUnirseComunidad.getText().toString());
                                                                                    // The same precedence applies as for txtUsuario:
                                                                                    // usuarioRegistrado wins when both are set.
                                                                                    if (ComunidadActivity.usuarioLogueado != null) {
                                                                                        intent.putExtra("usuario", ComunidadActivity.usuarioLogueado);
                                                                                    }

                                                                                    if (ComunidadActivity.usuarioRegistrado != null) {
                                                                                        intent.putExtra("usuario", ComunidadActivity.usuarioRegistrado);
                                                                                    }
                                                                                    startActivity(intent);
                                                                                    break;
                                                                            }
                                                                        }
                                                                    });
                                                                    task.execute("http://" + getString(R.string.ip_server) + "/selsalor/insertar_equipo.php");
                                                                    break;
                                                                case "1":
                                                                    Toast.makeText(UnirseComunidadActivity.this, getString(R.string.equipo_existente), Toast.LENGTH_SHORT).show();
                                                                    // Clicking again reopens the whole chain so another
                                                                    // team name can be entered.
                                                                    v.performClick();
                                                                    break;
                                                                case "":
                                                                    Toast.makeText(UnirseComunidadActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                    task.execute("http://" + getString(R.string.ip_server) + "/selsalor/comprobar_equipo.php");
                                                } else {
                                                    // This uses the Toast overload that takes a string
                                                    // resource id directly rather than a resolved
                                                    // String.
                                                    Toast.makeText(UnirseComunidadActivity.this, R.string.sin_asignar, Toast.LENGTH_SHORT).show();
                                                    v.performClick();
                                                }
                                            } else {
                                                Toast.makeText(UnirseComunidadActivity.this, R.string.seleccionar_equipo, Toast.LENGTH_SHORT).show();
                                                v.performClick();
                                            }
                                        }
                                    });
                                    // Cancel only closes the dialog. No request is sent, and the
                                    // community stays unjoined.
                                    builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                    break;
                                case "0":
                                    Toast.makeText(UnirseComunidadActivity.this, getString(R.string.comunidad_inexistente), Toast.LENGTH_LONG).show();
                                    break;
                                case "":
                                    Toast.makeText(UnirseComunidadActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    });
                    // This is the first request of the chain; every later request starts from
                    // inside its callback.
                    task.execute("http://" + getString(R.string.ip_server) + "/selsalor/comprobar_comunidad.php");
                } else {
                    Toast.makeText(this, getString(R.string.nombre_comunidad_vacio), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
