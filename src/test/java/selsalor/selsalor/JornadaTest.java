/*
 * Covers the lineup, standings and calendar screens, reached with the MainActivity session that
 * principal opens first. Tab screens are opened on a given tab through the tabIndex extra that
 * PestanasActivity reads. Lineups are built by clicking a slot and picking a row from the dialog
 * it opens; choosing a spinner item sends a request, so elegir waits before any rows are read. Two
 * tests stop the server and leave the screens before their requests run, checking that the failed
 * answers show nothing.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 15, 16 and 17: standings, saving and seeing a lineup, and the calendar. */
public class JornadaTest extends AppTestBase {

    /**
     * Opens the tab screen on the tab given by the tabIndex extra that PestanasActivity reads.
     */
    private static <T extends PestanasActivity> T pestanas(Class<T> clase, int tab) throws Exception {
        return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase).putExtra("tabIndex", tab));
    }

    /**
     * Selecting a jornada sends a request, so the wait is needed before reading the list it fills.
     */
    private static void elegir(Spinner spinner, int posicion) throws Exception {
        spinner.setSelection(posicion);
        esperar();
    }

    /** Picks an item of the dialog that a lineup slot opens */
    private static void alinear(AlineacionActivity a, int slot, int posicion) {
        // No wait is needed here: picking a player only fills the slot, and nothing reaches the
        // server until saving.
        a.findViewById(slot).performClick();
        shadowOf(dialogo().getListView()).performItemClick(posicion);
    }

    /**
     * Ten outfield slots; with the goalkeeper that makes the eleven rows a saved lineup lists.
     */
    private static final int[] CAMPO = {R.id.ivJugador1, R.id.ivJugador2, R.id.ivJugador3, R.id.ivJugador4,
            R.id.ivJugador5, R.id.ivJugador6, R.id.ivJugador7, R.id.ivJugador8, R.id.ivJugador9, R.id.ivJugador10};

    private static String guardar(AlineacionActivity a) throws Exception {
        return pulsar(a, R.id.fabGuardarAlineacion);
    }

    @Test
    public void saveALineupForTheNextJornadaThenSeeIt() throws Exception {
        principal(ANA, FALCONS);
        AlineacionActivity a = pestanas(AlineacionActivity.class, 0);
        // The save tab targets the next jornada still to be played, which is 3 in the stub data.
        assertTrue(((TextView) a.findViewById(R.id.tvJornada)).getText().toString().startsWith("JORNADA 3: "));
        // Dialog row 2 for the goalkeeper slot is the player shown as Pau.
        alinear(a, R.id.ivPortero, 2);
        // Slot i gets dialog row i + 1, so rows 1 to 10 are all different and the repeat check
        // passes.
        for (int i = 0; i < CAMPO.length; i++) alinear(a, CAMPO[i], i + 1);
        assertEquals("Pau", ((TextView) a.findViewById(R.id.tvPortero)).getText().toString());
        assertEquals(texto(R.string.alineacion_correcta), guardar(a));

        Spinner jornadas = (Spinner) a.findViewById(R.id.sJornada);
        // The jornada spinner offers four jornadas, played or not.
        assertEquals(4, jornadas.getAdapter().getCount());
        // Position 2 shows the lineup just saved: eleven rows with the goalkeeper first.
        elegir(jornadas, 2);
        ListView lista = (ListView) a.findViewById(R.id.lvAlineacion);
        assertEquals(11, lista.getAdapter().getCount());
        assertEquals("Portero", fila(lista, 0, R.id.tvPosicion));
        assertEquals("Pau Camps Casals", fila(lista, 0, R.id.tvJugador));
        // The jornada has not been played yet, so points show as a dash.
        assertEquals("-", fila(lista, 0, R.id.tvPuntos));
        assertTrue(((TextView) a.findViewById(R.id.tvFecha)).getText().toString().startsWith("Alineación guardada el "));

        // Position 3 has no saved lineup, so the list loses its adapter altogether instead of
        // getting an empty one.
        elegir(jornadas, 3);
        assertEquals(texto(R.string.no_alineacion), ((TextView) a.findViewById(R.id.tvFecha)).getText().toString());
        assertNull(lista.getAdapter());
    }

    @Test
    public void theSamePlayerTwiceIsNotSaved() throws Exception {
        principal(ANA, FALCONS);
        AlineacionActivity a = pestanas(AlineacionActivity.class, 0);
        alinear(a, R.id.ivJugador1, 3);
        alinear(a, R.id.ivJugador7, 3);
        // Two slots holding dialog row 3 make the save fail.
        assertEquals(texto(R.string.jugadores_repetidos), guardar(a));
        // "No alinear" empties the slot again
        alinear(a, R.id.ivJugador7, 0);
        // The save succeeds with only one slot filled, so a lineup does not need all eleven
        // players.
        assertEquals(texto(R.string.alineacion_correcta), guardar(a));
    }

    @Test
    public void aPlayedJornadaShowsEachPlayersPoints() throws Exception {
        principal(ANA, FALCONS);
        // Opens straight on tab 1, the tab that shows saved lineups.
        AlineacionActivity a = pestanas(AlineacionActivity.class, 1);
        // Jornada position 0 has been played, so rows show points as a number followed by " p".
        elegir((Spinner) a.findViewById(R.id.sJornada), 0);
        ListView lista = (ListView) a.findViewById(R.id.lvAlineacion);
        assertEquals("0 p", fila(lista, 0, R.id.tvPuntos));
        assertEquals("Jordi Soler Vila", fila(lista, 1, R.id.tvJugador));
        assertEquals("6 p", fila(lista, 1, R.id.tvPuntos));
    }

    @Test
    public void standingsSumTheLineupsOfThePlayedJornadas() throws Exception {
        principal(BIEL, ATLETIC);
        ClasificacionActivity c = pestanas(ClasificacionActivity.class, 0);
        ListView general = (ListView) c.findViewById(R.id.lvClasificacion);
        // Rows are ranked by total points, with the Falcons' 82 above 71.
        assertEquals(FALCONS, fila(general, 0, R.id.tvEquipo));
        assertEquals("82 p", fila(general, 0, R.id.tvPuntos));
        // Positions are counted from 1, so the second row shows "2".
        assertEquals("2", fila(general, 1, R.id.tvPosicion));
        assertEquals("71 p", fila(general, 1, R.id.tvPuntos));

        Spinner jornadas = (Spinner) c.findViewById(R.id.sJornada);
        // Unlike the lineup spinner's four jornadas, this spinner lists only the two played ones.
        assertEquals(2, jornadas.getAdapter().getCount());
        elegir(jornadas, 1);
        ListView jornada = (ListView) c.findViewById(R.id.lvClasificacionJornada);
        // The order changes per jornada: Atlètic Biel leads this one with 55 even though it trails
        // overall.
        assertEquals(ATLETIC, fila(jornada, 0, R.id.tvEquipo));
        assertEquals("55 p", fila(jornada, 0, R.id.tvPuntos));
        assertEquals("39 p", fila(jornada, 1, R.id.tvPuntos));
    }

    @Test
    public void leavingStandingsOrLineupsBeforeTheAnswerDoesNotCrash() throws Exception {
        principal(ANA, FALCONS);
        // With the server stopped, every request the screens send fails.
        servidor.stop();
        // The screens are built and destroyed while a blocking task holds the serial executor, so
        // their failed answers arrive only after the screens are gone.
        salirAntesDeLaRespuesta(ClasificacionActivity.class, AlineacionActivity.class);
        // No toast at all means the late failures showed nothing on the destroyed screens.
        assertNull(toast());
        // Starts a new server so the @After step has a running one to stop.
        arrancarServidor();
    }

    @Test
    public void calendarListsEachJornadasMatches() throws Exception {
        principal(ANA, FALCONS);
        CalendarioActivity c = abrir(CalendarioActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalendarioActivity.class));
        Spinner jornadas = (Spinner) c.findViewById(R.id.sCalendario);
        // The calendar spinner lists the same four jornadas as the lineup spinner.
        assertEquals(4, jornadas.getAdapter().getCount());
        elegir(jornadas, 0);
        ListView partidos = (ListView) c.findViewById(R.id.lvCalendario);
        assertEquals(2, partidos.getAdapter().getCount());
        assertEquals("CF Riera", fila(partidos, 0, R.id.tvLocal));
        assertEquals("2-1", fila(partidos, 0, R.id.tvResultado));
        assertEquals("UE Molins", fila(partidos, 0, R.id.tvVisitante));
        // A fresh row view is built here because the shield loads into it only after the row is
        // created.
        ImageView escudo = (ImageView) partidos.getAdapter().getView(0, null, partidos).findViewById(R.id.ivLocal);
        // imagen waits for Picasso to load the shield; the stub image is 32 pixels wide.
        assertEquals(32, imagen(escudo).getIntrinsicWidth());
        elegir(jornadas, 3);
        // An unplayed match shows an empty result; fila reads the adapter again, so it sees
        // position 3's matches.
        assertEquals("", fila(partidos, 0, R.id.tvResultado));
    }
}
