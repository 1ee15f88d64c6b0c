/*
 * Checks the create-community screen's checks in the order it applies them, pressing the create
 * button and reading the toast each time. The first test starts from the hint selections and fixes
 * one field per step, so each step shows the next check. The second test gets past those checks
 * and feeds refused names to the team-name dialog, then asks the server directly that the
 * community was not created.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrearComunidadActivityTest extends AppTestBase {

    /**
     * Returns the toast that the create button produced, after any server answer has arrived.
     */
    private String crear(CrearComunidadActivity c) throws Exception {
        return pulsar(c, R.id.bComunidad);
    }

    @Test
    public void hintSpinnersAndNameChecks() throws Exception {
        CrearComunidadActivity c = abrir(CrearComunidadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CrearComunidadActivity.class));
        Spinner federacion = (Spinner) c.findViewById(R.id.sFederacion);
        Spinner categoria = (Spinner) c.findViewById(R.id.sCategoria);
        Spinner grupo = (Spinner) c.findViewById(R.id.sGrupo);
        // the hint is selected and left out of the list
        assertEquals(texto(R.string.federacion), federacion.getSelectedItem());
        // The federation spinner holds one real item plus the hint, and getCount hides the hint.
        assertEquals(1, federacion.getAdapter().getCount());

        // The warning for a missing federation is the same string as the hint.
        assertEquals(texto(R.string.federacion), crear(c));
        federacion.setSelection(0);
        assertEquals("Catalana", federacion.getSelectedItem());
        assertEquals(texto(R.string.categoria), crear(c));
        categoria.setSelection(0);
        assertEquals(texto(R.string.grupo), crear(c));
        grupo.setSelection(0);
        assertEquals(texto(R.string.nombre_comunidad_vacio), crear(c));
        // Only a leading space is tested; a name is refused when it begins with a space.
        escribir(c, R.id.etComunidad, " Penya");
        assertEquals(texto(R.string.espacio_comunidad), crear(c));
    }

    @Test
    public void teamNameDialogRefusesEmptyLeadingSpaceAndReservedNames() throws Exception {
        // The create screen below is opened with no extras, after the communities screen for ana
        // has been opened.
        comunidades(ANA);
        CrearComunidadActivity c = abrir(CrearComunidadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CrearComunidadActivity.class));
        for (int id : new int[]{R.id.sFederacion, R.id.sCategoria, R.id.sGrupo}) {
            ((Spinner) c.findViewById(id)).setSelection(0);
        }
        escribir(c, R.id.etComunidad, "Penya Nova");
        // With all checks passed this opens the team-name dialog that the loop fills.
        crear(c);
        // Each name goes with the warning at the same index in avisos: empty, leading space, then
        // the reserved name.
        String[] nombres = {"", " Nous", "Sin Equipo"};
        int[] avisos = {R.string.seleccionar_equipo, R.string.espacio_equipo, R.string.sin_asignar};
        for (int i = 0; i < nombres.length; i++) {
            campo(dialogo().getWindow().getDecorView()).setText(nombres[i]);
            dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            esperar();
            assertEquals(texto(avisos[i]), toast());
        }
        // each refusal asks again, and nothing was created
        assertTrue(dialogo().isShowing());
        // The check goes straight to the server with post, not through the app.
        assertEquals("0", post("comprobar_comunidad", "txtComunidad", "Penya Nova"));
    }
}
