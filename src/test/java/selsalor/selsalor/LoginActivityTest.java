/*
 * Logs in through the real login screen and checks where it leads: the communities screen with the
 * user recorded on a right password, a toast and no new screen otherwise. The last case stops the
 * server to get the no-connection message, then starts it again.
 */
package selsalor.selsalor;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity entrar(String usuario, String contrasena) throws Exception {
        // Built without an intent, as the app's first screen would be.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.etUsuario, usuario);
        escribir(login, R.id.etContrasena, contrasena);
        login.findViewById(R.id.bEntrar).performClick();
        esperar();
        return login;
    }

    @Test
    public void rightNameAndPasswordOpenTheCommunities() throws Exception {
        ComunidadActivity c = seguir(entrar(ANA, "ana1234"), ComunidadActivity.class);
        // The login leaves the user in ComunidadActivity's static field.
        assertEquals(ANA, ComunidadActivity.usuarioLogueado);
        assertEquals(FALCONS, fila((android.widget.ListView) c.findViewById(R.id.lvComunidad), 0, R.id.tvEquipo));
    }

    @Test
    public void wrongPasswordOrNoServerIsRefused() throws Exception {
        LoginActivity login = entrar(ANA, "ana12345");
        // A password with one extra character is refused with the login_nok toast.
        assertEquals(texto(R.string.login_nok), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        servidor.stop();
        entrar(ANA, "ana1234");
        // Without a server the same right password gets a no-connection toast instead of the
        // login_nok one.
        assertEquals(texto(R.string.sin_conexion), toast());
        // Starts a new server so the @After step has a running one to stop.
        arrancarServidor();
    }
}
