/*
 * Robolectric tests of the squad list and a player's card for the FALCONS team: the rows and their
 * fields, putting a player on the market and taking him off, and releasing him. Each test starts
 * from principal(ANA, FALCONS), opens the card by clicking a squad row, and after a button press
 * waits with esperar and follows the squad screen the card starts. The post helper calls the
 * scripts named in its first argument directly, to read the market or place a bid from ATLETIC.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 to 11: the squad, the player card, selling, withdrawing and releasing a player. */
public class PlantillaTest extends AppTestBase {

    /** Jordi Soler Vila (id 3, CF Riera, 80000 €, 6 + 1 points) is the third of the Falcons' squad */
    static final int JORDI = 2;

    /**
     * Opened from a plain intent, with no extras.
     */
    private static PlantillaActivity plantilla() throws Exception {
        return abrir(PlantillaActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlantillaActivity.class));
    }

    /**
     * fila is a zero-based row index; clicking that row must start JugadorActivity, which seguir
     * gives back.
     */
    private static JugadorActivity ficha(PlantillaActivity p, int fila) throws Exception {
        shadowOf((ListView) p.findViewById(R.id.lvPlantilla)).performItemClick(fila);
        return seguir(p, JugadorActivity.class);
    }

    /**
     * The label of bVender tells whether the player is on the market: poner_venta when he is not,
     * quitar_mercado when he is.
     */
    private static String boton(JugadorActivity j) {
        return ((Button) j.findViewById(R.id.bVender)).getText().toString();
    }

    @Test
    public void squadListsThePlayersAndOpensTheirCard() throws Exception {
        principal(ANA, FALCONS);
        PlantillaActivity p = plantilla();
        ListView lista = (ListView) p.findViewById(R.id.lvPlantilla);
        // Twelve rows, the whole FALCONS squad before any release.
        assertEquals(12, lista.getAdapter().getCount());
        assertEquals("Portero", fila(lista, 0, R.id.tvPortero));
        assertEquals("Jordi Soler Vila", fila(lista, JORDI, R.id.tvNombre));
        assertEquals("CF Riera", fila(lista, JORDI, R.id.tvEquipo));
        assertEquals("80000 €", fila(lista, JORDI, R.id.tvValor));
        // The row shows the points as one total with a p suffix.
        assertEquals("7 p", fila(lista, JORDI, R.id.tvPuntos));
        JugadorActivity j = ficha(p, JORDI);
        assertEquals("Jordi Soler Vila", ((TextView) j.findViewById(R.id.tvNombre)).getText().toString());
        assertEquals("Jugador", ((TextView) j.findViewById(R.id.tvPortero)).getText().toString());
        assertEquals(texto(R.string.poner_venta), boton(j));
        // the shirt that camiseta_jugador names, loaded by Picasso from the server
        assertEquals(64, imagen((ImageView) j.findViewById(R.id.ivCamiseta)).getIntrinsicWidth());
    }

    @Test
    public void sellThenWithdrawAPlayer() throws Exception {
        principal(ANA, FALCONS);
        JugadorActivity j = ficha(plantilla(), JORDI);
        // The same bVender button toggles: this first press puts Jordi on the market, so the card
        // reopened from the squad must then offer quitar_mercado.
        j.findViewById(R.id.bVender).performClick();
        esperar();
        j = ficha(seguir(j, PlantillaActivity.class), JORDI);
        assertEquals(texto(R.string.quitar_mercado), boton(j));
        // The community's market must now list id 3, Jordi.
        assertTrue(post("mercado", "txtComunidad", COMUNIDAD).contains("\"id\":\"3\""));
        // A 90000 bid from ATLETIC is placed directly, so the withdrawal below can be checked to
        // remove it too.
        post("realizar_oferta", "txtEquipoMercado", FALCONS, "txtJugador", "3", "txtEquipo", ATLETIC,
                "txtComunidad", COMUNIDAD, "txtPuja", "90000");

        j.findViewById(R.id.bVender).performClick();
        esperar();
        j = ficha(seguir(j, PlantillaActivity.class), JORDI);
        assertEquals(texto(R.string.poner_venta), boton(j));
        // After the second press the market answers "0", with no listing left.
        assertEquals("0", post("mercado", "txtComunidad", COMUNIDAD));
        // his bids went with him
        assertEquals("0", post("comprobar_oferta", "txtEquipo", ATLETIC, "txtJugador", "3"));
    }

    @Test
    public void releaseAPlayerForThreeQuartersOfHisValue() throws Exception {
        principal(ANA, FALCONS);
        JugadorActivity j = ficha(plantilla(), JORDI);
        j.findViewById(R.id.bDespedir).performClick();
        // 60000 is three quarters of Jordi's 80000 €; the confirmation dialog must quote it.
        assertTrue(((TextView) dialogo().findViewById(android.R.id.message)).getText().toString().contains("obtener 60000 €"));
        // The negative button is the one that carries out the release here; the squad then drops
        // from 12 to 11 rows.
        dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar();
        PlantillaActivity p = seguir(j, PlantillaActivity.class);
        assertEquals(11, ((ListView) p.findViewById(R.id.lvPlantilla)).getAdapter().getCount());
        // The main screen is opened again so its header and news list load anew: the budget must
        // read 1060000, the 60000 gain on top of 1000000, and row 0 of the news must name Jordi.
        MainActivity main = principal(ANA, FALCONS);
        TextView presupuesto = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tvPresupuesto);
        assertEquals("Presupuesto: 1060000 €", presupuesto.getText().toString());
        assertTrue(fila((ListView) main.findViewById(R.id.lvNoticia), 0, R.id.tvMensaje).contains("Jordi Soler Vila"));
    }
}
