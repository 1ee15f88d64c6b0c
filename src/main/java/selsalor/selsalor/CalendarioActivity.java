/*
 * Shows the fixtures and results of one jornada, chosen from a spinner. On creation it asks the
 * server for the list of jornadas and fills the spinner with their labels, followed by a
 * placeholder entry. Picking a real jornada clears the list, posts that jornada's id to the
 * calendar script and binds the parsed fixtures to the ListView through FunDapter. The crests load
 * from the server with Picasso. Both requests read their host from the ip_server string resource.
 * Navigation back to MainActivity goes through the up arrow, which passes along MainActivity's
 * static user, team and community values.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarioActivity extends AppCompatActivity {

    ListView lvCalendario;
    Spinner sCalendario;
    /**
     * Assigned only in the jornadas callback; onItemSelected indexes it by spinner position, so
     * its order must match the first entries of the spinner.
     */
    ArrayList<Jornada> alJornada;
    /**
     * Replaced on each jornada selection with that jornada's fixtures; the FunDapter built in the
     * same callback reads rows from this list.
     */
    ArrayList<Calendario> alCalendario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario);
        setTitle(getString(R.string.calendario));
        // The arrow shown here is handled in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sCalendario = (Spinner) findViewById(R.id.sCalendario);
        lvCalendario = (ListView) findViewById(R.id.lvCalendario);

        //Obtener las jornadas para el spinner
        AsyncResponse responseJornadas = new AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // An empty reply is treated as no connection and shows a toast. A reply of "0"
                // leaves the spinner without items. Any other reply is parsed as a JSON array of
                // Jornada.
                if(!output.equals("")) {
                    if (!output.equals("0")) {
                        //Obtener el arrayList de las jornadas y rellenar el spinnerAdapter
                        alJornada = new JsonConverter<Jornada>().toArrayList(output, Jornada.class);
                        SpinnerAdapter adapterJornadas = new SpinnerAdapter(CalendarioActivity.this, android.R.layout.simple_list_item_1);
                        String[] alJornadaTmp = new String[alJornada.size()];
                        // An instance is created only to call its changeDateFormat; the first ten
                        // characters of each formatted date are kept.
                        MainActivity aux = new MainActivity();
                        // Label per jornada, e.g. for jornada "3": "Jornada 3: " plus the first
                        // ten characters of the formatted start date, then " y " plus the first
                        // ten of the formatted end date.
                        for (int i = 0; i < alJornada.size(); i++)
                            alJornadaTmp[i] = "Jornada " + alJornada.get(i).jornada + ": " + aux.changeDateFormat(alJornada.get(i).fecha_inicio).substring(0, 10) + " y " + aux.changeDateFormat(alJornada.get(i).fecha_fin).substring(0, 10);
                        adapterJornadas.addAll(alJornadaTmp);
                        // The placeholder goes after every jornada label, so entry i for i below
                        // alJornada.size() still matches alJornada.get(i).
                        adapterJornadas.add(getString(R.string.jornada));
                        sCalendario.setAdapter(adapterJornadas);
                        // The index comes from SpinnerAdapter.getCount; the placeholder added last
                        // is the entry the selection listener skips.
                        sCalendario.setSelection(adapterJornadas.getCount());
                    }
                }
                else
                    Toast.makeText(CalendarioActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
            }
        };
        // Fetches the jornadas with no post parameters; the spinner gets its items only in the
        // callback, after alJornada has been assigned.
        PostResponseAsyncTask taskJornadas = new PostResponseAsyncTask(CalendarioActivity.this, "", responseJornadas);
        taskJornadas.execute("http://" + getString(R.string.ip_server) + "/selsalor/jornada.php");

        sCalendario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // This text check must come before alJornada.get(position): the placeholder's
                // position equals alJornada.size() and has no matching jornada.
                if(!sCalendario.getSelectedItem().toString().equals(getString(R.string.jornada))){

                    // Clears the previous jornada's rows so they are not shown while the new
                    // request runs, or after an empty or "0" reply.
                    lvCalendario.setAdapter(null);
                    //Obtener todos los resultados de la jornada seleccionada
                    AsyncResponse responseCalendario = new AsyncResponse() {
                        @Override
                        public void processFinish(String output) {

                            // As with the jornadas: an empty reply shows the no-connection toast,
                            // and "0" leaves the list empty.
                            if(!output.equals("")) {
                                if (!output.equals("0")) {
                                    //Obtener el arrayList con el calendario
                                    alCalendario = new JsonConverter<Calendario>().toArrayList(output, Calendario.class);

                                    BindDictionary<Calendario> dict = new BindDictionary<Calendario>();

                                    //Añadir los campos
                                    dict.addStringField(R.id.tvLocal, new StringExtractor<Calendario>() {
                                        @Override
                                        public String getStringValue(Calendario calendario, int position) {
                                            return calendario.local;
                                        }
                                    });
                                    dict.addStringField(R.id.tvVisitante, new StringExtractor<Calendario>() {
                                        @Override
                                        public String getStringValue(Calendario calendario, int position) {
                                            return calendario.visitante;
                                        }
                                    });
                                    dict.addStringField(R.id.tvResultado, new StringExtractor<Calendario>() {
                                        @Override
                                        public String getStringValue(Calendario calendario, int position) {
                                            return calendario.resultado;
                                        }
                                    });
                                    dict.addDynamicImageField(R.id.ivLocal, new StringExtractor<Calendario>() {
                                        @Override
                                        public String getStringValue(Calendario calendario, int position) {
                                            return "http://" + getString(R.string.ip_server) + "/selsalor/escudo/" + calendario.escudo_local + ".png";
                                        }
                                    }, new DynamicImageLoader() {
                                        @Override
                                        public void loadImage(String url, ImageView view) {
                                            // Picasso fetches the URL built above into the row's
                                            // ImageView.
                                            Picasso.with(CalendarioActivity.this).load(url).into(view);
                                        }
                                    });
                                    dict.addDynamicImageField(R.id.ivVisitante, new StringExtractor<Calendario>() {
                                        @Override
                                        public String getStringValue(Calendario calendario, int position) {
                                            return "http://" + getString(R.string.ip_server) + "/selsalor/escudo/" + calendario.escudo_visitante + ".png";
                                        }
                                    }, new DynamicImageLoader() {
                                        @Override
                                        public void loadImage(String url, ImageView view) {
                                            Picasso.with(CalendarioActivity.this).load(url).into(view);
                                        }
                                    });

                                    //Rellenar el ListView
                                    FunDapter<Calendario> adapter = new FunDapter<Calendario>(CalendarioActivity.this, alCalendario, R.layout.layout_calendario, dict);
                                    // Each row inflates layout_calendario and fills the two team
                                    // names, the result and both crests through the bindings
                                    // above.
                                    lvCalendario.setAdapter(adapter);
                                }
                            }
                            else
                                Toast.makeText(CalendarioActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                        }
                    };

                    // The calendar script receives the selected jornada's id as txtJornada.
                    HashMap<String, String> hmCalendario = new HashMap<>();
                    // Position maps straight into alJornada because the jornada labels were added
                    // in list order ahead of the placeholder.
                    hmCalendario.put("txtJornada", alJornada.get(position).jornada);
                    PostResponseAsyncTask taskCalendario = new PostResponseAsyncTask(CalendarioActivity.this, hmCalendario, "", responseCalendario);
                    taskCalendario.execute("http://" + getString(R.string.ip_server) + "/selsalor/calendario.php");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

    }

    /**
     * The up arrow starts a new MainActivity carrying MainActivity's static usuario, equipo and
     * comunidad as extras. The call still falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mainIntent;
        switch (item.getItemId()) {
            case android.R.id.home:
                mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("usuario", MainActivity.usuario);
                mainIntent.putExtra("equipo", MainActivity.equipo);
                mainIntent.putExtra("comunidad", MainActivity.comunidad);
                startActivity(mainIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty, so the back key does nothing here; the up arrow is the way back handled in this
     * class.
     */
    @Override
    public void onBackPressed() {}
}
