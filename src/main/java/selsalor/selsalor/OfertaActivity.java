/*
 * Fills the shared tabbed screen with two tabs whose titles come from string resources: position 0
 * is OfertaRecibidaTab and any other position is OfertaRealizadaTab.
 */
package selsalor.selsalor;

import android.support.v4.app.Fragment;

public class OfertaActivity extends PestanasActivity {

    @Override
    protected int[] titulos() {
        return new int[]{R.string.recibidas, R.string.realizadas};
    }

    @Override
    protected Fragment crearPestana(int posicion) {
        return posicion == 0 ? new OfertaRecibidaTab() : new OfertaRealizadaTab();
    }
}
