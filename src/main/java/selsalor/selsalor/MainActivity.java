/*
 * Main news screen with a navigation drawer. onCreate reads user, team and community from the
 * Intent into static fields and fills the drawer header. It then fires two independent POSTs: one
 * returns the team budget for the header, the other returns the community's news as JSON,
 * converted to Noticia objects and bound to the list through FunDapter. The drawer and options
 * menu start the other screens; the back key is disabled.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener {

    View header;
    ArrayList<Noticia> alNoticia;
    ListView lvNoticia;
    /**
     * Static, so assigning them here overwrites the values for every instance and lets other
     * classes read the current user, team and community without Intent extras.
     */
    public static String usuario, equipo, comunidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Navigation Drawer
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        /* * * DATOS HEADER * * */

        // Recibo Comunidad, Equipo y Usuario logueado
        Intent intent= getIntent();
        // All three extras are read from this bundle; a launch without extras leaves b null and
        // the next line throws.
        Bundle b = intent.getExtras();
        this.usuario = (String) b.get("usuario");
        this.equipo = (String) b.get("equipo");
        this.comunidad = (String) b.get("comunidad");

        // Hago petición Ajax para conseguir el presupuesto
        HashMap<String, String> hmPresupuesto = new HashMap<String, String>();
        // Only the team id is needed to ask for the budget.
        hmPresupuesto.put("txtEquipo", this.equipo );

        PostResponseAsyncTask taskPresupuesto = new PostResponseAsyncTask(this, hmPresupuesto, "", new AsyncResponse() {
            // The header is looked up again inside the callback because it runs when the request
            // completes, after onCreate has returned.
            @Override
            public void processFinish(String s) {

                // Recojo header
                header = navigationView.getHeaderView(0);

                // Modifico su TextView
                TextView tvPresupuesto = (TextView) header.findViewById(R.id.tvPresupuesto);
                // The reply text is placed unchanged between the fixed label and the euro sign;
                // unlike the news request there is no separate empty-reply branch.
                tvPresupuesto.setText( "Presupuesto: " + s + " €" );

            }
        });

        taskPresupuesto.execute("http://" + getString(R.string.ip_server) + "/selsalor/presupuesto.php");

        // Header View para recibir el View completo
        header = navigationView.getHeaderView(0);

        // Obtengo los TextView correspondientes
        TextView tvUsuario = (TextView) header.findViewById(R.id.tvUsuario);
        TextView tvEquipo = (TextView) header.findViewById(R.id.tvEquipo);
        TextView tvComunidad = (TextView) header.findViewById(R.id.tvComunidad);

        // User and team come from the extras read above, so these header lines are filled before
        // either request completes.
        tvUsuario.setText( "Usuario: " + this.usuario);
        tvEquipo.setText( "Equipo: " + this.equipo);
        tvComunidad.setText( this.comunidad );

        /* * * * * *  */


        // Obtengo el logo personalizado de la Action Bar
        String FONT_PATH = getString(R.string.font_path);
        // The custom toolbar title uses the same asset font resource as the login logo.
        TextView t=(TextView)findViewById(R.id.toolbar_title);
        Typeface tf= Typeface.createFromAsset(getAssets(), FONT_PATH);

        t.setTypeface(tf);


        /* * * CONSTRUCCIÓN DE LA LISTA DE NOTICIAS * * */

        // Instancio ListView
        this.lvNoticia = (ListView) findViewById(R.id.lvNoticia);

        // Hago petición Ajax para conseguir las noticias
        HashMap<String, String> hmNoticia = new HashMap<String, String>();
        // News are requested by community id under the txtComunidad key.
        hmNoticia.put("txtComunidad", this.comunidad );

        PostResponseAsyncTask taskNoticia = new PostResponseAsyncTask(this, hmNoticia, "", new AsyncResponse() {
            @Override
            public void processFinish(String s) {

                // An empty reply means the request failed and a toast is shown; "0" means no news
                // and the list is left empty; anything else is parsed as a JSON array of Noticia.
                if( !s.equals("") ){

                    if( !s.equals("0") ){

                        // Recojo JSON
                        MainActivity.this.alNoticia = new JsonConverter<Noticia>().toArrayList(s, Noticia.class);

                        // Instancio FunDapter
                        BindDictionary<Noticia> dict = new BindDictionary<Noticia>();

                        // The row view with id tvComunidad shows the news date, reformatted by
                        // changeDateFormat, not a community name.
                        dict.addStringField(R.id.tvComunidad, new StringExtractor<Noticia>() {
                            @Override
                            public String getStringValue(Noticia noticia, int position) {
                                return MainActivity.this.changeDateFormat( noticia.fecha );
                            }
                        });

                        dict.addStringField(R.id.tvMensaje, new StringExtractor<Noticia>() {
                            @Override
                            public String getStringValue(Noticia noticia, int position) {
                                return noticia.mensaje;
                            }
                        });

                        // The adapter inflates layout_noticia for each element of alNoticia and
                        // fills it through the two extractors above.
                        FunDapter<Noticia> adapter = new FunDapter<Noticia>(MainActivity.this, MainActivity.this.alNoticia, R.layout.layout_noticia, dict);

                        // Asigno el Adapter al ListView
                        MainActivity.this.lvNoticia.setAdapter(adapter);

                        // Asigno el listener de pulsación sobre la lista
                        MainActivity.this.lvNoticia.setOnItemClickListener( MainActivity.this );

                    }

                } else {
                    // Mensaje de error de conexión
                    Toast.makeText(MainActivity.this, getString(R.string.sin_conexion),
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        taskNoticia.execute("http://" + getString(R.string.ip_server) + "/selsalor/noticia.php");

    }

    /* * * Modifico el formato de la fecha * * * * * * * * * */
    public String changeDateFormat(String date){

        // Aquí obtienes la fecha en el formato que tienes
        SimpleDateFormat formatOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Esta variable contendrá la fecha en el nuevo formato
        String dateFinal = "";



        // Input must match year-month-day with 24-hour time; the output keeps the time and
        // reorders the date to day-month-year. On a ParseException the stack trace is printed and
        // the empty string set above is returned, so the row shows a blank date.
        try {

            // Parseamos la cadena que contiene la fecha con el formato original
            Date dateAux=formatOriginal.parse(date);

            // Almacenamos la fecha "formateada" con el nuevo formato
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            dateFinal=df.format(dateAux);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFinal;
    }

    /**
     * Back does nothing, so the drawer and options menu are the only ways off this screen.
     */
    @Override
    public void onBackPressed(){
        // Sin acción, deshabilito el botón ATRAS
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The communities item reopens ComunidadActivity, passing back the login and registration
        // names held in that class's static fields.
        if (item.getItemId() == R.id.iComunidades) {

            Intent homeIntent = new Intent(this, ComunidadActivity.class);

            homeIntent.putExtra("usuarioLogueado", ComunidadActivity.usuarioLogueado);
            homeIntent.putExtra("usuarioRegistrado", ComunidadActivity.usuarioRegistrado);

            startActivity(homeIntent);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;

        // The news item matches this screen, so it only closes the drawer below.
        if (id == R.id.navNoticias) {
            // Ya estamos en Noticias
        } else if (id == R.id.navClasificacion) {

            intent = new Intent(this, ClasificacionActivity.class);
            startActivity(intent);

        } else if (id == R.id.navPlantilla) {

            intent = new Intent(this, PlantillaActivity.class);
            startActivity(intent);

        } else if (id == R.id.navAlineacion) {

            intent = new Intent(this, AlineacionActivity.class);
            // Alineacion and Ofertas both receive tabIndex 0 so their tab selector opens on the
            // first tab.
            intent.putExtra("tabIndex", 0); // Forzamos el selector de tabLayout a la primera pestaña
            startActivity(intent);

        } else if(id == R.id.navMercado){

            intent = new Intent(this, MercadoActivity.class);
            startActivity(intent);

        } else if(id == R.id.navOfertas){

            intent = new Intent(this, OfertaActivity.class);
            intent.putExtra("tabIndex", 0); // Forzamos el selector de tabLayout a la primera pestaña
            startActivity(intent);

        } else if(id == R.id.navCalendario){

            intent = new Intent(this, CalendarioActivity.class);
            startActivity(intent);
        }

        // Every selection, including the current screen, closes the drawer and returns true to
        // mark the item handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * List taps are routed here once the news load, but no action is taken.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
