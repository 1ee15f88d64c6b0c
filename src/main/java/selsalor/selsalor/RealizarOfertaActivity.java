/*
 * Lets the user bid for a player on the market. onCreate reads the player (a Mercado) and the
 * user's team and community from the intent extras, fills the detail views, and posts the player
 * id to camiseta_jugador.php to load the shirt image. The bid button checks the typed amount, then
 * posts the player, both teams, the community and the bid to realizar_oferta.php. The reply code
 * becomes a toast or, on success, opens the offers screen. Back is disabled; the up button returns
 * to MercadoActivity.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class RealizarOfertaActivity extends AppCompatActivity implements View.OnClickListener
{
    TextView tvNombre, tvPortero, tvEquipo, tvValor, tvPuntos;
    ImageView ivCamiseta;
    Button bRealizarOferta;
    EditText etOferta;
    /**
     * Read from the "jugador" extra in onCreate; onClick later reads its id for the bid, so the
     * intent must carry this extra.
     */
    Mercado jugadorSeleccionado;
    String equipo, comunidad;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realizar_oferta);
        setTitle(getString(R.string.realizar_oferta_minus));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvNombre = (TextView) findViewById(R.id.tvNombre);
        tvPortero = (TextView) findViewById(R.id.tvPortero);
        tvEquipo = (TextView) findViewById(R.id.tvEquipo);
        tvValor = (TextView) findViewById(R.id.tvValor);
        tvPuntos = (TextView) findViewById(R.id.tvPuntos);
        ivCamiseta = (ImageView) findViewById(R.id.ivCamiseta);
        bRealizarOferta = (Button) findViewById(R.id.bRealizarOferta);
        etOferta = (EditText) findViewById(R.id.etOferta);

        Intent intent = getIntent();
        jugadorSeleccionado = (Mercado) intent.getSerializableExtra("jugador");
        Bundle b = intent.getExtras();
        // equipo and comunidad are the bidder's own values and are sent unchanged with every bid.
        equipo = (String) b.get("equipo");
        comunidad = (String) b.get("comunidad");
        tvNombre.setText(jugadorSeleccionado.nombre + " " + jugadorSeleccionado.apellidos);
        // Only the exact string "1" shows "Portero"; any other value shows "Jugador".
        if (jugadorSeleccionado.portero.equals("1"))
        {
            tvPortero.setText("Portero");
        }
        else
        {
            tvPortero.setText("Jugador");
        }
        tvEquipo.setText(jugadorSeleccionado.equipo);
        tvValor.setText(jugadorSeleccionado.valor + " €");
        // An empty puntos string shows as "0 p"; otherwise the value gets a suffix, e.g. "15"
        // becomes "15 p".
        if (jugadorSeleccionado.puntos.equals(""))
        {
            tvPuntos.setText("0 p");
        }
        else
        {
            tvPuntos.setText(jugadorSeleccionado.puntos + " p");
        }
        bRealizarOferta.setOnClickListener(this);

        HashMap<String, String> hmJugador = new HashMap<>();
        hmJugador.put("txtJugador", jugadorSeleccionado.id);
        PostResponseAsyncTask task = new PostResponseAsyncTask(this, hmJugador, "", new AsyncResponse() {
            @Override
            public void processFinish(String s)
            {
                if (!s.equals(""))
                {
                    if (s.equals("0"))
                    {
                        //jugador sin camiseta
                    }
                    else
                    {
                        String ruta = "http://" + getString(R.string.ip_server) + "/selsalor/camiseta/" + s + ".png";
                        Picasso.with(RealizarOfertaActivity.this).load(ruta).into(ivCamiseta);
                    }
                }
                else
                {
                    Toast.makeText(RealizarOfertaActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                }
            }
        });
        task.execute("http://" + getString(R.string.ip_server) + "/selsalor/camiseta_jugador.php");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Opens MercadoActivity without extras; the switch has only this case, so control
                // reaches super either way.
                Intent intent = new Intent(this, MercadoActivity.class);
                startActivity(intent);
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
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bRealizarOferta:
                // Two checks run before any request: empty text shows oferta_vacia, and the exact
                // text "0" shows oferta_cero. Only these literal strings are caught, so for
                // instance "00" is sent as typed.
                if (!etOferta.getText().toString().equals(""))
                {
                    if (!etOferta.getText().toString().equals("0"))
                    {
                        HashMap hmRealizarOferta = new HashMap();
                        // The seller's team is read back from tvEquipo, which onCreate filled with
                        // jugadorSeleccionado.equipo. txtEquipo and txtComunidad carry the
                        // bidder's own values from the intent.
                        hmRealizarOferta.put("txtEquipoMercado", tvEquipo.getText());
                        hmRealizarOferta.put("txtJugador", jugadorSeleccionado.id);
                        hmRealizarOferta.put("txtEquipo", equipo);
                        hmRealizarOferta.put("txtComunidad", comunidad);
                        hmRealizarOferta.put("txtPuja", etOferta.getText().toString());
                        PostResponseAsyncTask task = new PostResponseAsyncTask(RealizarOfertaActivity.this, hmRealizarOferta, "", new AsyncResponse() {
                            @Override
                            public void processFinish(String s)
                            {
                                // Reply codes: empty means no connection, "0" not enough budget,
                                // "1" success, "2" not for sale, "3" a change of the selling team;
                                // any other reply does nothing.
                                switch (s)
                                {
                                    case "":
                                        Toast.makeText(RealizarOfertaActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                                        break;
                                    case "0":
                                        Toast.makeText(RealizarOfertaActivity.this, getString(R.string.sin_presupuesto), Toast.LENGTH_LONG).show();
                                        break;
                                    case "1":
                                        // On success, opens OfertaActivity with tabIndex 1 as an
                                        // extra instead of showing a toast.
                                        Intent intent = new Intent(RealizarOfertaActivity.this, OfertaActivity.class);
                                        intent.putExtra("tabIndex", 1);
                                        startActivity(intent);
                                        break;
                                    case "2":
                                        Toast.makeText(RealizarOfertaActivity.this, getString(R.string.no_en_venta), Toast.LENGTH_LONG).show();
                                        break;
                                    case "3":
                                        Toast.makeText(RealizarOfertaActivity.this, getString(R.string.cambio_venta_equipo), Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        });
                        task.execute("http://" + getString(R.string.ip_server) + "/selsalor/realizar_oferta.php");
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.oferta_cero), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, getString(R.string.oferta_vacia), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
