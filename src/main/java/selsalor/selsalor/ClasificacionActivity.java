/*
 * Fills the shared tabbed screen with two tabs whose titles come from string resources: position 0
 * is ClasificacionGeneralTab and any other position is ClasificacionJornadaTab.
 */
package selsalor.selsalor;

import android.support.v4.app.Fragment;

public class ClasificacionActivity extends PestanasActivity {

    @Override
    protected int[] titulos() {
        return new int[]{R.string.general, R.string.por_jornada};
    }

    @Override
    protected Fragment crearPestana(int posicion) {
        return posicion == 0 ? new ClasificacionGeneralTab() : new ClasificacionJornadaTab();
    }
}
