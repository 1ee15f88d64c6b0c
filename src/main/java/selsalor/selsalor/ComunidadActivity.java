/*
 * Shows the communities and teams of the current user and routes the user onward from them.
 * onCreate reads the user name from the launching intent into two static fields and posts it to
 * equipo_comunidad.php. When a JSON reply arrives, it binds each EquipoComunidad's community and
 * team to a list row. Tapping a row opens MainActivity with that team, community and user. The two
 * buttons open the create and join screens, and the menu's disconnect item returns to
 * LoginActivity. CrearComunidadActivity reads the static user fields, so this onCreate must have
 * run before that screen is used.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ComunidadActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvComunidad;
    private Button bCrearComunidad;
    private Button bUnirseComunidad;
    private ArrayList<EquipoComunidad> alEquipoComunidad;
    /**
     * Static so that CrearComunidadActivity can read the current user without extras; each
     * onCreate sets it from the launching intent, possibly to null.
     */
    public static String usuarioLogueado;
    public static String usuarioRegistrado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comunidad);
        setTitle(getString(R.string.comunidades));
        lvComunidad = (ListView) findViewById(R.id.lvComunidad);
        bCrearComunidad = (Button) findViewById(R.id.bCrearComunidad);
        bUnirseComunidad = (Button) findViewById(R.id.bUnirseComunidad);

        Intent intent = getIntent();
        final Bundle b = intent.getExtras();
        usuarioLogueado = (String) b.get("usuarioLogueado");
        usuarioRegistrado = (String) b.get("usuarioRegistrado");

        HashMap<String, String> hmComunidad = new HashMap<String, String>();
        if (usuarioLogueado != null) {
            hmComunidad.put("txtUsuario", usuarioLogueado);
        }
        // When both names are present the registered one wins because it overwrites the same
        // txtUsuario key, e.g. logged "x" and registered "y" posts "y"; with neither, the map is
        // sent empty.
        if (usuarioRegistrado != null) {
            hmComunidad.put("txtUsuario", usuarioRegistrado);
        }
        bCrearComunidad.setOnClickListener(this);
        bUnirseComunidad.setOnClickListener(this);

        // The reply string decides the outcome: an empty reply shows the no-connection toast, "0"
        // leaves the list without an adapter, and anything else is parsed as a JSON array of
        // EquipoComunidad.
        PostResponseAsyncTask task = new PostResponseAsyncTask(ComunidadActivity.this, hmComunidad, "", new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                if (!s.equals("")) {
                    if (!s.equals("0")) {
                        alEquipoComunidad = new JsonConverter<EquipoComunidad>().toArrayList(s, EquipoComunidad.class);
                        BindDictionary<EquipoComunidad> dict = new BindDictionary<>();
                        dict.addStringField(R.id.tvComunidad, new StringExtractor<EquipoComunidad>() {
                            @Override
                            public String getStringValue(EquipoComunidad equipoComunidad, int position) {
                                return equipoComunidad.comunidad;
                            }
                        });
                        dict.addStringField(R.id.tvEquipo, new StringExtractor<EquipoComunidad>() {
                            @Override
                            public String getStringValue(EquipoComunidad equipoComunidad, int position) {
                                return equipoComunidad.equipo;
                            }
                        });
                        // Each row uses layout_comunidad, with the community shown in tvComunidad
                        // and the team in tvEquipo.
                        FunDapter<EquipoComunidad> adapter = new FunDapter<>(ComunidadActivity.this, alEquipoComunidad, R.layout.layout_comunidad, dict);
                        lvComunidad.setAdapter(adapter);
                        // The row listener is attached only after alEquipoComunidad is filled, so
                        // onItemClick never runs against a null list.
                        lvComunidad.setOnItemClickListener(ComunidadActivity.this);
                    }
                } else {
                    Toast.makeText(ComunidadActivity.this, getString(R.string.sin_conexion), Toast.LENGTH_LONG).show();
                }

            }
        });
        // The server host comes from the ip_server string resource.
        task.execute("http://" + getString(R.string.ip_server) + "/selsalor/equipo_comunidad.php");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comunidades, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the disconnect item; any other item returns the superclass result.
        boolean onOptionsItemSelected = true;
        switch (item.getItemId()) {
            case R.id.iDesconectar:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
        }
        return onOptionsItemSelected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bCrearComunidad:
                Intent intent1 = new Intent(this, CrearComunidadActivity.class);
                startActivity(intent1);
                break;
            case R.id.bUnirseComunidad:
                Intent intent = new Intent(this, UnirseComunidadActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes alEquipoComunidad directly because the adapter was built from that same
        // list in the same order.
        EquipoComunidad selectedEquipoComunidad = alEquipoComunidad.get(position);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("equipo", selectedEquipoComunidad.equipo);
        intent.putExtra("comunidad", selectedEquipoComunidad.comunidad);
        // Same precedence as in onCreate: a registered user name replaces a logged-in one under
        // the "usuario" extra.
        if (usuarioLogueado != null) {
            intent.putExtra("usuario", usuarioLogueado);
        }
        if (usuarioRegistrado != null) {
            intent.putExtra("usuario", usuarioRegistrado);
        }
        startActivity(intent);
    }
}
