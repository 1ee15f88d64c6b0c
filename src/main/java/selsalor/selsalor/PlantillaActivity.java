/*
 * Lists the players of the user's team and opens a player's detail screen when one is tapped.
 * onCreate posts the team from MainActivity's static field to plantilla.php. It parses the JSON
 * reply into Plantilla objects and binds them to rows with a FunDapter. The activity itself is the
 * item click listener, passing the tapped Plantilla to JugadorActivity. The back key is disabled,
 * so leaving goes through the up button, which starts MainActivity again with the stored user,
 * team and community.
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

public class PlantillaActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    ListView lvPlantilla;
    /**
     * Filled only when the reply is neither empty nor "0"; its order matches the list rows, so
     * onItemClick can index it by position.
     */
    ArrayList<Plantilla> alPlantilla;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plantilla);
        setTitle(getString(R.string.plantilla));
        // The up arrow this enables is handled in onOptionsItemSelected under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvPlantilla = (ListView) findViewById(R.id.lvPlantilla);

        HashMap<String, String> hmPlantilla = new HashMap<>();
        hmPlantilla.put("txtEquipo", MainActivity.equipo);
        PostResponseAsyncTask taskPlantilla = new PostResponseAsyncTask(this, hmPlantilla, "", new AsyncResponse() {
            @Override
            public void processFinish(String s)
            {
                // An empty reply is treated as a lost connection and shows the toast in the else
                // branch; a "0" reply leaves the list empty with no message.
                if (!s.equals(""))
                {
                    // "0" means the team has no players
                    if (!s.equals("0"))
                    {
                        alPlantilla = new JsonConverter<Plantilla>().toArrayList(s, Plantilla.class);
                        BindDictionary<Plantilla> dict = new BindDictionary<>();
                        dict.addStringField(R.id.tvPortero, new StringExtractor<Plantilla>() {
                            @Override
                            public String getStringValue(Plantilla plantilla, int position)
                            {
                                // Only the exact string "1" shows "Portero"; any other value shows
                                // "Jugador".
                                return (plantilla.portero.equals("1")) ? "Portero" : "Jugador";
                            }
                        });
                        dict.addStringField(R.id.tvNombre, new StringExtractor<Plantilla>() {
                            @Override
                            public String getStringValue(Plantilla plantilla, int position)
                            {
                                return plantilla.nombre + " " + plantilla.apellidos;
                            }
                        });
                        dict.addStringField(R.id.tvValor, new StringExtractor<Plantilla>() {
                            @Override
                            public String getStringValue(Plantilla plantilla, int position)
                            {
                                // The value is shown as received with a euro sign appended, e.g.
                                // "250000" becomes "250000 €".
                                return plantilla.valor + " €";
                            }
                        });
                        dict.addStringField(R.id.tvEquipo, new StringExtractor<Plantilla>() {
                            @Override
                            public String getStringValue(Plantilla plantilla, int position)
                            {
                                return plantilla.equipo;
                            }
                        });
                        dict.addStringField(R.id.tvPuntos, new StringExtractor<Plantilla>() {
                            @Override
                            public String getStringValue(Plantilla plantilla, int position)
                            {
                                // An empty puntos string shows as "0 p"; otherwise the value gets
                                // a suffix, e.g. "8" becomes "8 p".
                                return (plantilla.puntos.equals("")) ? "0 p" : plantilla.puntos + " p";
                            }
                        });
                        // adding url string to ImageView
                        dict.addDynamicImageField(R.id.ivEscudo, new StringExtractor<Plantilla>() {
                            @Override
                            public String getStringValue(Plantilla plantilla, int position)
                            {
                                return "http://" + getString(R.string.ip_server) + "/selsalor/escudo/" + plantilla.escudo + ".png";
                            }
                        }, new DynamicImageLoader() {
                            @Override
                            public void loadImage(String url, ImageView img)
                            {
                                Picasso.with(PlantillaActivity.this).load(url).into(img);
                            }
                        });
                        dict.addDynamicImageField(R.id.ivTransferible, new StringExtractor<Plantilla>() {
                            @Override
                            public String getStringValue(Plantilla plantilla, int position)
                            {
                                // Every row requests one of two fixed images: transferible.png
                                // when transferible is exactly "1", and null.png for any other
                                // value.
                                return (plantilla.transferible.equals("1")) ? "http://" + getString(R.string.ip_server) + "/selsalor/escudo/transferible.png" :
                                        "http://" + getString(R.string.ip_server) + "/selsalor/escudo/null.png";
                            }
                        }, new DynamicImageLoader() {
                            @Override
                            public void loadImage(String url, ImageView img)
                            {
                                Picasso.with(PlantillaActivity.this).load(url).into(img);
                            }
                        });

                        // Binds alPlantilla to layout_plantilla rows through the dictionary built
                        // above.
                        FunDapter<Plantilla> adapter = new FunDapter<Plantilla>(
                                PlantillaActivity.this, alPlantilla, R.layout.layout_plantilla, dict
                        );

                        lvPlantilla.setAdapter(adapter);
                        // The listener is attached only here, after alPlantilla is filled, so
                        // onItemClick never runs against a null list.
                        lvPlantilla.setOnItemClickListener(PlantillaActivity.this);
                    }
                }
                else
                {
                    Toast.makeText(PlantillaActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                }
            }
        });
        taskPlantilla.execute("http://" + getString(R.string.ip_server) + "/selsalor/plantilla.php");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Starts a new MainActivity, passing usuario, equipo and comunidad from its static
                // fields as extras. The switch has only this case, so control reaches super either
                // way.
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("usuario", MainActivity.usuario);
                mainIntent.putExtra("equipo", MainActivity.equipo);
                mainIntent.putExtra("comunidad", MainActivity.comunidad);
                startActivity(mainIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty so the back key does nothing; the up button is the way out of this screen.
     */
    @Override
    public void onBackPressed()
    {
        //do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes alPlantilla directly, because the adapter was built from that same
        // list. The Plantilla is passed as a Serializable extra along with the user's team.
        Plantilla plantilla = alPlantilla.get(position);
        Intent intent = new Intent(this, JugadorActivity.class);
        intent.putExtra("jugador", plantilla);
        intent.putExtra("equipo", MainActivity.equipo);
        startActivity(intent);
    }
}
