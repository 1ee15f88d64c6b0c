/*
 * Fills the shared tabbed screen with two tabs whose titles come from string resources: position 0
 * is GuardarAlineacionTab and any other position is VerAlineacionTab.
 */
package selsalor.selsalor;

import android.support.v4.app.Fragment;

public class AlineacionActivity extends PestanasActivity {

    @Override
    protected int[] titulos() {
        return new int[]{R.string.guardar, R.string.ver};
    }

    @Override
    protected Fragment crearPestana(int posicion) {
        return posicion == 0 ? new GuardarAlineacionTab() : new VerAlineacionTab();
    }
}
