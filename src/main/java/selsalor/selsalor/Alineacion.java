/*
 * Holds one lineup entry (position, first name, surnames, team and points), all as strings. Gson
 * fills each field from the JSON key named in its annotation, and Serializable lets an instance be
 * passed in an Intent or Bundle.
 */
package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Alineacion implements Serializable {

    public Alineacion(String posicion, String nombre, String apellidos, String equipo, String puntos) {
        this.posicion = posicion;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.equipo = equipo;
        this.puntos = puntos;
    }

    @SerializedName("posicion")
    public String posicion;

    @SerializedName("nombre")
    public String nombre;

    @SerializedName("apellidos")
    public String apellidos;

    @SerializedName("equipo")
    public String equipo;

    @SerializedName("puntos")
    public String puntos;

}
