/*
 * Shows the market list for the current community and lets the user start an offer on a listed
 * player. onCreate posts the community held in MainActivity's static fields to mercado.php, parses
 * the JSON reply into Mercado rows, binds them to the list through a FunDapter and only then
 * registers the item click handler. onItemClick asks comprobar_oferta.php whether the user's team
 * already has an offer on that player, and opens RealizarOfertaActivity when it has none. The
 * toolbar arrow leads back by starting MainActivity with the same static session values.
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

public class MercadoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    /**
     * List that receives the adapter once the market reply has been parsed.
     */
    ListView lvMercado;

    /**
     * Null until a reply other than "" or "0" is parsed. The click listener is set only after this
     * is filled, so onItemClick can always index it by the tapped position.
     */
    ArrayList<Mercado> alMercado;
    /**
     * Player from the last tap, kept in a field so the offer-check callback can put it into the
     * intent when the reply arrives.
     */
    Mercado jugador_mercado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mercado);

        setTitle(getString(R.string.mercado));

        // Activar flecha
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvMercado = (ListView)findViewById(R.id.lvMercado);

        // The server is asked only for the market of the user's community, sent as txtComunidad.
        HashMap<String, String> hmMercado = new HashMap<>();
        hmMercado.put("txtComunidad", MainActivity.comunidad);
        // The callback gets the reply text: "" is treated as no connection, "0" as nothing to
        // list, and anything else as a JSON array of Mercado rows.
        PostResponseAsyncTask taskMercado = new PostResponseAsyncTask(MercadoActivity.this, hmMercado, "", new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                if (s.equals("")) {
                    Toast.makeText(MercadoActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                } else {
                    // A "0" reply leaves the list without an adapter or a click listener.
                    if (s.equals("0")) {
                    } else {
                        alMercado = new JsonConverter<Mercado>().toArrayList(s, Mercado.class);

                        // Each entry maps a view id in layout_mercado to a function of the row,
                        // and FunDapter calls these for each shown position.
                        BindDictionary<Mercado> dict = new BindDictionary<>();

                        dict.addStringField(R.id.tvNombre, new StringExtractor<Mercado>() {
                            @Override
                            public String getStringValue(Mercado mercado, int position) {
                                return mercado.nombre + " " + mercado.apellidos;
                            }
                        });

                        dict.addStringField(R.id.tvEquipoReal, new StringExtractor<Mercado>() {
                            @Override
                            public String getStringValue(Mercado mercado, int position) {
                                return mercado.equipo_real;
                            }
                        });

                        dict.addStringField(R.id.tvValor, new StringExtractor<Mercado>() {
                            @Override
                            public String getStringValue(Mercado mercado, int position) {
                                return mercado.valor + " €";
                            }
                        });

                        dict.addStringField(R.id.tvEquipo, new StringExtractor<Mercado>() {
                            @Override
                            public String getStringValue(Mercado mercado, int position) {
                                return mercado.equipo;
                            }
                        });

                        dict.addStringField(R.id.tvComunidad, new StringExtractor<Mercado>() {
                            @Override
                            public String getStringValue(Mercado mercado, int position) {
                                // The view with id tvComunidad shows the row's fecha after
                                // MainActivity.changeDateFormat reformats it on a new MainActivity
                                // instance.
                                MainActivity mainActivity = new MainActivity();
                                return mainActivity.changeDateFormat(mercado.fecha);
                            }
                        });

                        dict.addStringField(R.id.tvPuntos, new StringExtractor<Mercado>() {
                            @Override
                            public String getStringValue(Mercado mercado, int position) {
                                // An empty puntos string shows as "0 p"; any other value gets a "
                                // p" suffix, so "12" becomes "12 p".
                                return mercado.puntos.equals("") ? "0 p" : mercado.puntos + " p";
                            }
                        });

                        dict.addStringField(R.id.tvPortero, new StringExtractor<Mercado>() {
                            @Override
                            public String getStringValue(Mercado mercado, int position) {
                                // Only the exact string "1" marks a goalkeeper; any other value,
                                // including "0", shows Jugador.
                                return mercado.portero.equals("1") ? "Portero" : "Jugador";
                            }
                        });

                        dict.addDynamicImageField(R.id.ivEscudo, new StringExtractor<Mercado>() {
                            @Override
                            public String getStringValue(Mercado mercado, int position) {
                                return "http://" + getString(R.string.ip_server) +  "/selsalor/escudo/" + mercado.escudo + ".png";
                            }
                        }, new DynamicImageLoader() {
                            @Override
                            public void loadImage(String url, ImageView imageView) {
                                Picasso.with(MercadoActivity.this).load(url).into(imageView);
                            }
                        });
                        FunDapter<Mercado> adapter = new FunDapter<>(MercadoActivity.this, alMercado, R.layout.layout_mercado, dict);
                        lvMercado.setAdapter(adapter);

                        // Registered last, so taps only arrive once alMercado holds the same rows
                        // the adapter shows, and positions line up.
                        lvMercado.setOnItemClickListener(MercadoActivity.this);
                    }
                }
            }
        });
        // The list stays empty until processFinish handles the reply.
        taskMercado.execute("http://" + getString(R.string.ip_server) +  "/selsalor/mercado.php");
    }


    // flecha de volver atras
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Starts a new MainActivity and passes it the session values as extras instead of
                // finishing this screen; super is still called afterwards.
                Intent mainIntent = new Intent(MercadoActivity.this, MainActivity.class);
                mainIntent.putExtra("usuario", MainActivity.usuario);
                mainIntent.putExtra("equipo", MainActivity.equipo);
                mainIntent.putExtra("comunidad", MainActivity.comunidad);
                startActivity(mainIntent);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // deshabilitar boton de volver
    @Override
    public void onBackPressed() {

    }

    /**
     * Handles a tap on a market row. If the player's equipo equals the user's team, error_fichar
     * is shown and no request is sent; otherwise comprobar_oferta.php is asked about the pair
     * txtEquipo, txtJugador.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        jugador_mercado = alMercado.get(position);

        if (jugador_mercado.equipo.equals(MainActivity.equipo)) {
            Toast.makeText(this, getString(R.string.error_fichar), Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> hmOfertaExistente = new HashMap<>();
            hmOfertaExistente.put("txtEquipo", MainActivity.equipo);
            hmOfertaExistente.put("txtJugador", jugador_mercado.id);
            PostResponseAsyncTask taskOfertaExistente = new PostResponseAsyncTask(MercadoActivity.this, hmOfertaExistente, "", new AsyncResponse() {
                @Override
                public void processFinish(String s) {
                    // "1" means an offer already exists, "0" opens the offer screen for the stored
                    // player, and "" means no connection; any other reply does nothing.
                    switch (s) {
                        case "1":
                            Toast.makeText(MercadoActivity.this, getString(R.string.oferta_ya_realizada), Toast.LENGTH_SHORT).show();
                            break;

                        case "0":
                            Intent ofertaIntent = new Intent(MercadoActivity.this, RealizarOfertaActivity.class);
                            ofertaIntent.putExtra("jugador", jugador_mercado);
                            ofertaIntent.putExtra("equipo", MainActivity.equipo);
                            ofertaIntent.putExtra("comunidad", MainActivity.comunidad);
                            startActivity(ofertaIntent);
                            break;

                        case "":
                            Toast.makeText(MercadoActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
            taskOfertaExistente.execute("http://" + getString(R.string.ip_server) + "/selsalor/comprobar_oferta.php");
        }
    }
}
