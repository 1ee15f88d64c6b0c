/*
 * Works through the transfer market between the two seeded teams: the Falcons sell, Atlètic Biel
 * bids. Server state is arranged with direct posts that stand for the other team's actions, and
 * then the app is driven as one side and checked through toasts, list rows and direct server
 * queries for budgets, squads and news. After accepting, rejecting, changing or deleting an offer
 * the app starts OfertaActivity again, so tests follow it with seguir and read lists from the new
 * screen.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 14: the market, bidding, and the offers received and made. */
public class MercadoTest extends AppTestBase {

    /**
     * Puts Falcons players on the market by id, straight on the server and before any screen
     * opens.
     */
    private static void enVenta(String... ids) throws Exception {
        for (String id : ids) post("vender_jugador", "txtEquipo", FALCONS, "txtJugador", id);
    }

    /**
     * Places Atlètic Biel's bid on a Falcons player, straight on the server.
     */
    private static void pujar(String id, String puja) throws Exception {
        post("realizar_oferta", "txtEquipoMercado", FALCONS, "txtJugador", id, "txtEquipo", ATLETIC,
                "txtComunidad", COMUNIDAD, "txtPuja", puja);
    }

    private static MercadoActivity mercado() throws Exception {
        return abrir(MercadoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MercadoActivity.class));
    }

    private static OfertaActivity ofertas(int tab) throws Exception {
        return abrir(OfertaActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfertaActivity.class)
                .putExtra("tabIndex", tab));
    }

    private static String ofertar(RealizarOfertaActivity r, String puja) throws Exception {
        escribir(r, R.id.etOferta, puja);
        return pulsar(r, R.id.bRealizarOferta);
    }

    /**
     * Clicking a market row sends a check to the server first, so the wait comes before following
     * to the bid form.
     */
    private static RealizarOfertaActivity formularioOferta() throws Exception {
        MercadoActivity m = mercado();
        shadowOf((ListView) m.findViewById(R.id.lvMercado)).performItemClick(0);
        esperar();
        return seguir(m, RealizarOfertaActivity.class);
    }

    @Test
    public void marketRefusesOwnPlayersAndTakesOneGoodBid() throws Exception {
        enVenta("3");
        principal(ANA, FALCONS);
        MercadoActivity propio = mercado();
        ListView lista = (ListView) propio.findViewById(R.id.lvMercado);
        assertEquals(FALCONS, fila(lista, 0, R.id.tvEquipo));
        assertEquals("CF Riera", fila(lista, 0, R.id.tvEquipoReal));
        // Clicking your own player is refused at once with a toast, without a server round trip.
        shadowOf(lista).performItemClick(0);
        assertEquals(texto(R.string.error_fichar), toast());

        principal(BIEL, ATLETIC);
        RealizarOfertaActivity r = formularioOferta();
        assertEquals(texto(R.string.oferta_vacia), ofertar(r, ""));
        assertEquals(texto(R.string.oferta_cero), ofertar(r, "0"));
        // Atlètic Biel starts with 1000000, so 1000001 is one over its budget.
        assertEquals(texto(R.string.sin_presupuesto), ofertar(r, "1000001"));
        ofertar(r, "90000");
        OfertaActivity o = seguir(r, OfertaActivity.class);
        // After a good bid the offers screen opens on tab 1, the offers made.
        assertEquals(1, ((ViewPager) o.findViewById(R.id.viewPager)).getCurrentItem());
        ListView realizadas = (ListView) o.findViewById(R.id.lvOfertaRealizada);
        assertEquals("Oferta: 90000 €", fila(realizadas, 0, R.id.tvPuja));
        assertEquals(FALCONS, fila(realizadas, 0, R.id.tvEquipo));

        MercadoActivity m = mercado();
        shadowOf((ListView) m.findViewById(R.id.lvMercado)).performItemClick(0);
        esperar();
        // A second bid on the same player is refused when the market row is clicked, before any
        // form opens.
        assertEquals(texto(R.string.oferta_ya_realizada), toast());
    }

    @Test
    public void bidRefusedOncePlayerLeftTheMarketOrChangedTeam() throws Exception {
        enVenta("3");
        principal(BIEL, ATLETIC);
        RealizarOfertaActivity r = formularioOferta();
        // The form stays open while the player is taken off the market, so the refusal only comes
        // when the bid is sent.
        post("quitar_mercado", "txtEquipo", FALCONS, "txtJugador", "3");
        assertEquals(texto(R.string.no_en_venta), ofertar(r, "1000"));
        // sold to Atlètic Biel and put on sale again: no longer the Falcons' player
        enVenta("3");
        pujar("3", "1000");
        post("aceptar_oferta", "txtEquipoActual", FALCONS, "txtEquipoFichado", ATLETIC, "txtJugador", "3", "txtOferta", "1000");
        post("vender_jugador", "txtEquipo", ATLETIC, "txtJugador", "3");
        // The open form still names the Falcons as the seller, while the player is now on sale by
        // Atlètic Biel.
        assertEquals(texto(R.string.cambio_venta_equipo), ofertar(r, "1000"));
    }

    @Test
    public void ownerAcceptsOneBidAndRejectsAnother() throws Exception {
        enVenta("3", "4");
        pujar("3", "100000");
        pujar("4", "50000");
        principal(ANA, FALCONS);
        OfertaActivity o = ofertas(0);
        ListView recibidas = (ListView) o.findViewById(R.id.lvOfertaRecibida);
        // Both bids reach the Falcons as received offers, with Atlètic Biel on the first row.
        assertEquals(2, recibidas.getAdapter().getCount());
        assertEquals(ATLETIC, fila(recibidas, 0, R.id.tvEquipo));
        shadowOf(recibidas).performItemClick(0);
        dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // aceptar
        esperar();
        // Accepting starts the offers screen again, so the new screen's list is read.
        o = seguir(o, OfertaActivity.class);
        recibidas = (ListView) o.findViewById(R.id.lvOfertaRecibida);
        assertEquals(1, recibidas.getAdapter().getCount());
        // The 100000 bid moves the money: the Falcons' 1000000 becomes 1100000 and Atlètic Biel's
        // 1000000 becomes 900000.
        assertEquals("1100000", post("presupuesto", "txtEquipo", FALCONS));
        assertEquals("900000", post("presupuesto", "txtEquipo", ATLETIC));
        assertTrue(post("plantilla", "txtEquipo", ATLETIC).contains("\"id\":\"3\""));
        assertTrue(post("noticia", "txtComunidad", COMUNIDAD).contains(ATLETIC + " ha fichado a Jordi Soler Vila"));

        shadowOf(recibidas).performItemClick(0);
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // rechazar
        esperar();
        o = seguir(o, OfertaActivity.class);
        assertEquals(0, ((ListView) o.findViewById(R.id.lvOfertaRecibida)).getAdapter().getCount());
        // A rejected offer leaves player 4 with the Falcons.
        assertTrue(post("plantilla", "txtEquipo", FALCONS).contains("\"id\":\"4\""));
    }

    @Test
    public void acceptingFailsWhenTheBidderCannotPay() throws Exception {
        enVenta("3", "4");
        pujar("3", "600000");
        pujar("4", "600000");
        // This first acceptance leaves Atlètic Biel with 1000000 − 600000 = 400000, less than the
        // second bid.
        post("aceptar_oferta", "txtEquipoActual", FALCONS, "txtEquipoFichado", ATLETIC, "txtJugador", "3", "txtOferta", "600000");
        principal(ANA, FALCONS);
        OfertaActivity o = ofertas(0);
        shadowOf((ListView) o.findViewById(R.id.lvOfertaRecibida)).performItemClick(0);
        dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar();
        assertEquals(texto(R.string.no_aceptar), toast());
        // The failed acceptance moves no money: Atlètic Biel's budget stays at 400000.
        assertEquals("400000", post("presupuesto", "txtEquipo", ATLETIC));
    }

    @Test
    public void bidderRaisesThenDeletesTheBid() throws Exception {
        enVenta("3");
        pujar("3", "100000");
        principal(BIEL, ATLETIC);
        // Opens on tab 1, the offers made, since biel is the bidder here.
        OfertaActivity o = ofertas(1);
        shadowOf((ListView) o.findViewById(R.id.lvOfertaRealizada)).performItemClick(0);
        // The negative button changes the bid, and an empty amount is refused with a toast.
        dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // modificar, empty
        esperar();
        assertEquals(texto(R.string.valor_correcto_oferta), toast());
        shadowOf((ListView) o.findViewById(R.id.lvOfertaRealizada)).performItemClick(0);
        campo(dialogo().getWindow().getDecorView()).setText("1500000");
        dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar();
        // 1500000 is more than Atlètic Biel's 1000000 budget, so the raise is refused.
        assertEquals(texto(R.string.no_modificar), toast());
        // The offers screen is started again here, and later clicks go to the new screen's list.
        o = seguir(o, OfertaActivity.class);

        ListView realizadas = (ListView) o.findViewById(R.id.lvOfertaRealizada);
        shadowOf(realizadas).performItemClick(0);
        campo(dialogo().getWindow().getDecorView()).setText("150000");
        dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar();
        o = seguir(o, OfertaActivity.class);
        realizadas = (ListView) o.findViewById(R.id.lvOfertaRealizada);
        // The 100000 bid now reads 150000.
        assertEquals("Oferta: 150000 €", fila(realizadas, 0, R.id.tvPuja));

        shadowOf(realizadas).performItemClick(0);
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // eliminar
        esperar();
        o = seguir(o, OfertaActivity.class);
        // With no offers made left the list has no adapter at all, while an empty received list
        // keeps an adapter with count 0.
        assertEquals(null, ((ListView) o.findViewById(R.id.lvOfertaRealizada)).getAdapter());
        // The server is asked directly whether Atlètic Biel still has an offer on player 3.
        assertEquals("0", post("comprobar_oferta", "txtEquipo", ATLETIC, "txtJugador", "3"));
    }

    @Test
    public void leavingTheOffersBeforeTheAnswerDoesNotCrash() throws Exception {
        principal(ANA, FALCONS);
        // With the server stopped, the offers screen's requests fail after it has been destroyed,
        // and the test checks that no toast appears.
        servidor.stop();
        salirAntesDeLaRespuesta(OfertaActivity.class);
        assertNull(toast());
        arrancarServidor();
    }
}
