/*
 * Holds one standings row (team, user and points, all strings) that Gson fills from the matching
 * JSON keys; both standings tabs bind lists of it.
 */
package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

public class Clasificacion {

    public Clasificacion(String equipo, String usuario, String puntos) {
        this.equipo = equipo;
        this.usuario = usuario;
        this.puntos = puntos;
    }

    @SerializedName("equipo")
    public String equipo;

    @SerializedName("usuario")
    public String usuario;

    @SerializedName("puntos")
    public String puntos;

}
