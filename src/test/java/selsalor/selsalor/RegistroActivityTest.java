/*
 * Robolectric tests of the registration form: the check for each bad field, the terms screen round
 * trip keeping what was typed, cancel going back to login, and a new user being accepted while the
 * same name is refused a second time. formulario fills the four text fields and the terms box on a
 * freshly opened screen; registrar presses bRegistro and returns what pulsar gives back, which the
 * tests compare with the app's message strings.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistroActivityTest extends AppTestBase {

    /**
     * Each call opens a new RegistroActivity, so no text carries over from an earlier form.
     */
    private RegistroActivity formulario(String usuario, String contrasena, String confirmar, String correo,
                                        boolean acepta) throws Exception {
        RegistroActivity r = abrir(RegistroActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegistroActivity.class));
        escribir(r, R.id.etUsuario, usuario);
        escribir(r, R.id.etContrasena, contrasena);
        escribir(r, R.id.etConfirmarContrasena, confirmar);
        escribir(r, R.id.etCorreo, correo);
        ((CheckBox) r.findViewById(R.id.cbCondiciones)).setChecked(acepta);
        return r;
    }

    private String registrar(RegistroActivity r) throws Exception {
        return pulsar(r, R.id.bRegistro);
    }

    @Test
    public void formChecksEachFieldBeforePosting() throws Exception {
        // The first form also has passwords that differ, yet campos_nok is expected, so the
        // empty-field check must come before the match check; the later forms each break one rule:
        // terms unticked, passwords that differ, a three-letter password, a leading space in the
        // name, an e-mail without a dot.
        assertEquals(texto(R.string.campos_nok), registrar(formulario("pep", "", "pass", "pep@x.cat", true)));
        assertEquals(texto(R.string.condiciones_nok), registrar(formulario("pep", "pass", "pass", "pep@x.cat", false)));
        assertEquals(texto(R.string.contrasena_nok), registrar(formulario("pep", "pass", "pasa", "pep@x.cat", true)));
        assertEquals(texto(R.string.contrasena_corta), registrar(formulario("pep", "abc", "abc", "pep@x.cat", true)));
        assertEquals(texto(R.string.espacio_usuario), registrar(formulario(" pep", "pass", "pass", "pep@x.cat", true)));
        assertEquals(texto(R.string.correo_nok), registrar(formulario("pep", "pass", "pass", "pep@x", true)));
    }

    @Test
    public void termsRoundTripKeepsWhatWasTyped() throws Exception {
        // The values, mismatch and ticked box included, must survive the trip to the terms screen
        // and back.
        RegistroActivity r = formulario("pep", "pass", "pasa", "pep@x.cat", true);
        r.findViewById(R.id.tvTerminos).performClick();
        CondicionesActivity condiciones = seguir(r, CondicionesActivity.class);
        assertEquals(texto(R.string.terminos), condiciones.getTitle().toString());
        // android.R.id.home is the action bar's up button; pressing it must lead back to a
        // RegistroActivity with the fields refilled.
        shadowOf(condiciones).clickMenuItem(android.R.id.home);
        RegistroActivity vuelta = seguir(condiciones, RegistroActivity.class);
        assertEquals("pep", ((EditText) vuelta.findViewById(R.id.etUsuario)).getText().toString());
        assertEquals("pasa", ((EditText) vuelta.findViewById(R.id.etConfirmarContrasena)).getText().toString());
        assertEquals("pep@x.cat", ((EditText) vuelta.findViewById(R.id.etCorreo)).getText().toString());
        assertTrue(((CheckBox) vuelta.findViewById(R.id.cbCondiciones)).isChecked());
    }

    @Test
    public void cancelGoesBackToLogin() throws Exception {
        // Cancel works with empty fields and the box unticked, so it must go to login without
        // running the form checks.
        RegistroActivity r = formulario("pep", "", "", "", false);
        r.findViewById(R.id.bCancelar).performClick();
        seguir(r, LoginActivity.class);
    }

    @Test
    public void newUserIsCreatedAndATakenNameRefused() throws Exception {
        RegistroActivity r = formulario("carla", "carla1", "carla1", "carla@selsalor.cat", true);
        // A valid form gets the bienvenido message and leads to ComunidadActivity, whose static
        // usuarioRegistrado must then hold the new name.
        assertEquals(texto(R.string.bienvenido), registrar(r));
        seguir(r, ComunidadActivity.class);
        assertEquals("carla", ComunidadActivity.usuarioRegistrado);
        // The same name with another password and e-mail still gets usuario_existente, so the name
        // alone decides.
        assertEquals(texto(R.string.usuario_existente), registrar(formulario("carla", "otra1", "otra1", "c@x.cat", true)));
    }
}
