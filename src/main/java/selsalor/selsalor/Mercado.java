/*
 * Data holder for one market player, with every field a String whose JSON key is fixed by Gson's
 * @SerializedName so parsed server objects map onto it. Being Serializable, an instance can be put
 * into an Intent extra.
 */
package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mercado implements Serializable{

    @SerializedName("id")
    public String id;

    @SerializedName("nombre")
    public String nombre;

    @SerializedName("apellidos")
    public String apellidos;

    @SerializedName("equipo_real")
    public String equipo_real;

    @SerializedName("escudo")
    public String escudo;

    @SerializedName("valor")
    public String valor;

    @SerializedName("equipo")
    public String equipo;

    @SerializedName("fecha")
    public String fecha;

    @SerializedName("puntos")
    public String puntos;

    @SerializedName("portero")
    public String portero;

    /**
     * Stores each argument as given, with no parsing or checks; numeric values such as valor and
     * puntos stay text.
     */
    public Mercado(String id, String nombre, String apellidos, String equipo_real, String escudo, String valor, String equipo, String fecha, String puntos, String portero) {
        this.id = id;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.equipo_real = equipo_real;
        this.escudo = escudo;
        this.valor = valor;
        this.equipo = equipo;
        this.fecha = fecha;
        this.puntos = puntos;
        this.portero = portero;
    }

}
