package selsalor.selsalor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Plantilla implements Serializable
{
    // SerializedName is used so that key name and model class variables do
    // not need to be the same. This annotation is used during serialization of object
    // to string and deserialization of string to object.

    @SerializedName("id")
    public String id;

    @SerializedName("nombre")
    public String nombre;

    @SerializedName("apellidos")
    public String apellidos;

    @SerializedName("valor")
    public String valor;

    @SerializedName("portero")
    public String portero;

    @SerializedName("transferible")
    public String transferible;

    @SerializedName("puntos")
    public String puntos;

    @SerializedName("equipo")
    public String equipo;

    @SerializedName("escudo")
    public String escudo;

    @SerializedName("camiseta")
    public String camiseta;

    public Plantilla(String id, String nombre, String apellidos, String valor, String portero, String transferible, String puntos, String equipo, String escudo, String camiseta)
    {
        this.id = id;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.valor = valor;
        this.portero = portero;
        this.transferible = transferible;
        this.puntos = puntos;
        this.equipo = equipo;
        this.escudo = escudo;
        this.camiseta = camiseta;
    }
}
