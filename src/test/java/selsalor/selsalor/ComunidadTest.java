/*
 * Drives the communities list, community creation, joining and the home screen through their real
 * views, against a server that each test starts afresh from the stub data. Two helpers wrap
 * multi-step flows: typing a team name into the latest dialog, and opening the join screen from
 * the communities list and submitting a name. Results are read from the next started activity, the
 * latest toast, list rows and the static fields MainActivity keeps for the chosen user, team and
 * community.
 */
package selsalor.selsalor;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 7: the user's communities, creating and joining one, and the home screen. */
public class ComunidadTest extends AppTestBase {

    /**
     * Types the name into the first EditText of the latest dialog and presses its positive button;
     * esperar lets the request that the button sends come back before the caller reads the toast
     * or the next activity.
     */
    private static void equipoEnDialogo(String nombre) throws Exception {
        campo(dialogo().getWindow().getDecorView()).setText(nombre);
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
    }

    /**
     * The communities screen and the join screen both use the button id bUnirseComunidad, so the
     * first click opens the join screen and the second submits the typed name; the returned screen
     * is what a later dialog or seguir acts on.
     */
    private static UnirseComunidadActivity unirse(ComunidadActivity c, String comunidad) throws Exception {
        c.findViewById(R.id.bUnirseComunidad).performClick();
        UnirseComunidadActivity u = seguir(c, UnirseComunidadActivity.class);
        escribir(u, R.id.etUnirseComunidad, comunidad);
        u.findViewById(R.id.bUnirseComunidad).performClick();
        esperar();
        return u;
    }

    @Test
    public void communitiesListOpensTheTeamAndDisconnects() throws Exception {
        // In the stub data biel belongs to exactly one community, so the list has a single row.
        ComunidadActivity c = comunidades(BIEL);
        ListView lista = (ListView) c.findViewById(R.id.lvComunidad);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(COMUNIDAD, fila(lista, 0, R.id.tvComunidad));
        shadowOf(lista).performItemClick(0);
        seguir(c, MainActivity.class);
        // Clicking the row sets MainActivity's static session fields, which later tab screens read
        // for their up arrow.
        assertEquals(ATLETIC, MainActivity.equipo);
        assertEquals(BIEL, MainActivity.usuario);
        shadowOf(c).clickMenuItem(R.id.iDesconectar);
        seguir(c, LoginActivity.class);
    }

    @Test
    public void createCommunityWithANewTeam() throws Exception {
        ComunidadActivity c = comunidades(ANA);
        c.findViewById(R.id.bCrearComunidad).performClick();
        CrearComunidadActivity crear = seguir(c, CrearComunidadActivity.class);
        // Position 0 is the first real choice, because the spinners' adapter hides the hint that
        // sits last.
        for (int id : new int[]{R.id.sFederacion, R.id.sCategoria, R.id.sGrupo}) {
            ((Spinner) crear.findViewById(id)).setSelection(0);
        }
        escribir(crear, R.id.etComunidad, COMUNIDAD);
        crear.findViewById(R.id.bComunidad).performClick();
        esperar();
        // An existing name is refused with a toast and the screen stays open for another try.
        assertEquals(texto(R.string.comunidad_existente), toast());

        escribir(crear, R.id.etComunidad, "Penya Nova");
        crear.findViewById(R.id.bComunidad).performClick();
        esperar();
        equipoEnDialogo("Els Nous");
        // A new name first asks for a team name in a dialog, and only after that does MainActivity
        // open.
        MainActivity main = seguir(crear, MainActivity.class);
        assertEquals("Penya Nova", MainActivity.comunidad);
        assertEquals(ANA, MainActivity.usuario);
        // the community and the team now exist
        ListView lista = (ListView) comunidades(ANA).findViewById(R.id.lvComunidad);
        // Ana's seeded community stays on row 0 and the new one is added after it on row 1.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Els Nous", fila(lista, 1, R.id.tvEquipo));
    }

    @Test
    public void joinTheSeededCommunityUntilItHasNoFreePlayers() throws Exception {
        // Carla has no team yet, so the team dialog appears and its name becomes the one
        // MainActivity shows.
        UnirseComunidadActivity u = unirse(comunidades("carla"), COMUNIDAD);
        equipoEnDialogo("Les Carles");
        seguir(u, MainActivity.class);
        assertEquals("Les Carles", MainActivity.equipo);
        // a fourth team would not get a whole squad
        unirse(comunidades("dani"), COMUNIDAD);
        // Here the dialog still appears, but the server refuses, so a toast comes back instead of
        // MainActivity.
        equipoEnDialogo("Dani FC");
        assertEquals(texto(R.string.no_jugadores), toast());
    }

    @Test
    public void joinRefusesTakenNamesSecondTeamsAndUnknownCommunities() throws Exception {
        // An unknown name gets its toast before any team dialog appears.
        unirse(comunidades(BIEL), "No existeix");
        assertEquals(texto(R.string.comunidad_inexistente), toast());
        unirse(comunidades(BIEL), COMUNIDAD);
        // The Falcons name is already taken in that community, so the name check refuses it first.
        equipoEnDialogo(FALCONS);
        assertEquals(texto(R.string.equipo_existente), toast());
        // With a free name the refusal moves to the user: biel already owns Atlètic Biel in this
        // community.
        equipoEnDialogo("Biel B");
        assertEquals(texto(R.string.equipo_en_comunidad), toast());
    }

    @Test
    public void homeShowsHeaderBudgetAndNews() throws Exception {
        MainActivity main = principal(ANA, FALCONS);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Equipo: " + FALCONS, ((TextView) header.findViewById(R.id.tvEquipo)).getText().toString());
        assertEquals(COMUNIDAD, ((TextView) header.findViewById(R.id.tvComunidad)).getText().toString());
        // The budget comes from the stub data and is shown with no thousands separators.
        assertEquals("Presupuesto: 1000000 €", ((TextView) header.findViewById(R.id.tvPresupuesto)).getText().toString());
        ListView noticias = (ListView) main.findViewById(R.id.lvNoticia);
        assertEquals(2, noticias.getAdapter().getCount());
        // News rows are listed with the Atlètic Biel item first.
        assertTrue(fila(noticias, 0, R.id.tvMensaje).startsWith(ATLETIC));
        // In news rows the tvComunidad view holds the timestamp: day, month and four-digit year
        // joined by dashes, then the time with seconds.
        assertTrue(fila(noticias, 0, R.id.tvComunidad).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }
}
