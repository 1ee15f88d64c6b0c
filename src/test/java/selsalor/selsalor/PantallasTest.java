/*
 * Robolectric tests of moving between screens: the launcher entry opens the login screen, each
 * drawer item and the communities menu item of the main screen start their screens, and the tabbed
 * screens open on the tab given in a tabIndex extra. Each test starts from principal(ANA, FALCONS)
 * and opens screens through the inherited abrir helper.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PantallasTest extends AppTestBase {

    @Test
    public void launcherIsLogin() {
        // The launch intent comes from the package manager, so this checks the manifest's launcher
        // entry rather than a fixed class name.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // The assertion only requires that some typeface is set on the logo text once setup has
        // run.
        assertNotNull(((TextView) login.findViewById(R.id.tvLogo)).getTypeface());
    }

    @Test
    public void drawerOpensEveryScreen() throws Exception {
        MainActivity main = principal(ANA, FALCONS);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The false argument opens the drawer without animation.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Usuario: ana", ((TextView) header.findViewById(R.id.tvUsuario)).getText().toString());
        // items and pantallas are parallel arrays: the drawer item at index i must start the
        // activity class at the same index, so both must keep the same order and length.
        int[] items = {R.id.navClasificacion, R.id.navPlantilla, R.id.navAlineacion, R.id.navMercado,
                R.id.navOfertas, R.id.navCalendario};
        Class<?>[] pantallas = {ClasificacionActivity.class, PlantillaActivity.class, AlineacionActivity.class,
                MercadoActivity.class, OfertaActivity.class, CalendarioActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity takes the oldest started intent that has not been read yet,
            // so each pass reads the intent its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), intent.getComponent().getClassName());
            // abrir gets the exact intent the drawer produced, so any extras the main screen sets
            // reach the new screen.
            abrir(pantallas[i].asSubclass(android.app.Activity.class), intent);
        }
        // The communities entry is an options-menu item, not a drawer item, so it goes through the
        // shadow's menu click.
        shadowOf(main).clickMenuItem(R.id.iComunidades);
        assertEquals(ComunidadActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabActivitiesOpenOnTheGivenTab() throws Exception {
        principal(ANA, FALCONS);
        for (Class<? extends PestanasActivity> c : java.util.Arrays.asList(
                ClasificacionActivity.class, AlineacionActivity.class, OfertaActivity.class)) {
            // Each of the three tabbed screens is opened once per tab, 0 and 1, and the ViewPager
            // must land on that page while the TabLayout still lists two tabs.
            for (int tab = 0; tab < 2; tab++) {
                PestanasActivity a = abrir(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("tabIndex", tab));
                assertEquals(tab, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
                assertEquals(2, ((TabLayout) a.findViewById(R.id.tabLayout)).getTabCount());
                // At least one fragment must have been added by the time the screen is set up.
                assertTrue(a.getSupportFragmentManager().getFragments().size() >= 1);
            }
        }
    }
}
