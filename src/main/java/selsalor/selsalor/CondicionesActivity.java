/*
 * Keeps the registration form values that arrive as extras while the terms are shown. On up
 * navigation it starts RegistroActivity again with the same five extras, so they are carried back
 * to the form.
 */
package selsalor.selsalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class CondicionesActivity extends AppCompatActivity {

    String usuario;
    String contrasena;
    String confirmar_contrasena;
    String correo;
    Boolean aceptado;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condiciones);
        setTitle(getString(R.string.terminos));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        usuario = (String) b.get("usuario");
        contrasena = (String) b.get("contrasena");
        confirmar_contrasena = (String) b.get("confirmar_contrasena");
        correo = (String) b.get("correo");
        // getBoolean yields false when the "aceptado" extra is absent.
        aceptado = b.getBoolean("aceptado");
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent mainIntent = new Intent(this, RegistroActivity.class);
                mainIntent.putExtra("usuario", usuario);
                mainIntent.putExtra("contrasena", contrasena);
                mainIntent.putExtra("confirmar_contrasena", confirmar_contrasena);
                mainIntent.putExtra("correo", correo);
                mainIntent.putExtra("aceptado", aceptado);
                // After RegistroActivity is started, the superclass handler still runs and its
                // result is returned.
                startActivity(mainIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
