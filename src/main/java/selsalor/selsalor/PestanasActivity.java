/*
 * Builds a tabbed screen from what a subclass supplies: titulos() gives the title resources and so
 * the tab count, and crearPestana gives the fragment for each position. onCreate wires both into a
 * FragmentPagerAdapter, links the TabLayout to the ViewPager and opens the tab named in the
 * intent. The up arrow starts MainActivity again with the user, team and community read from
 * MainActivity's static fields.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Pantalla de pestañas (TabLayout + ViewPager). Abre la pestaña que indica el extra "tabIndex"
 * (por defecto la primera).
 */
public abstract class PestanasActivity extends AppCompatActivity {

    /** Títulos de las pestañas, en orden */
    protected abstract int[] titulos();

    /**
     * Must give a fragment for every position from 0 to titulos().length − 1; each subclass shown
     * returns one fragment for 0 and another for any other position.
     */
    protected abstract Fragment crearPestana(int posicion);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pestanas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once and captured by the adapter, so the tab count and titles are fixed when the
        // screen is created.
        final int[] titulos = titulos();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return crearPestana(position);
            }

            @Override
            public int getCount() {
                return titulos.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titulos[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("tabIndex", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            // These static fields must already hold the current session, so a tab screen opened
            // before MainActivity has set them would pass nulls.
            mainIntent.putExtra("usuario", MainActivity.usuario);
            mainIntent.putExtra("equipo", MainActivity.equipo);
            mainIntent.putExtra("comunidad", MainActivity.comunidad);
            startActivity(mainIntent);
        }
        return super.onOptionsItemSelected(item);
    }
}
