/*
 * Carries one offer row parsed from a JSON reply, with each field mapped by Gson to the JSON key
 * of the same name. It joins the offer itself (equipo, puja, fecha) with the player's data (id,
 * nombre, apellidos, valor, portero, equipo_real, escudo, puntos). All values stay strings, so
 * flags such as portero are compared as text, as OfertaRealizadaTab does with "1".
 */
package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

public class Oferta {

    @SerializedName("id")
    public String id;

    @SerializedName("equipo")
    public String equipo;

    @SerializedName("puja")
    public String puja;

    @SerializedName("fecha")
    public String fecha;

    @SerializedName("nombre")
    public String nombre;

    @SerializedName("apellidos")
    public String apellidos;

    @SerializedName("valor")
    public String valor;

    @SerializedName("portero")
    public String portero;

    @SerializedName("equipo_real")
    public String equipo_real;

    @SerializedName("escudo")
    public String escudo;

    @SerializedName("puntos")
    public String puntos;

    public Oferta(String id, String equipo, String puja, String fecha, String nombre, String apellidos, String valor,
                  String portero, String equipo_real, String escudo, String puntos) {
        this.id = id;
        this.equipo = equipo;
        this.puja = puja;
        this.fecha = fecha;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.valor = valor;
        this.portero = portero;
        this.equipo_real = equipo_real;
        this.escudo = escudo;
        this.puntos = puntos;
    }
}
