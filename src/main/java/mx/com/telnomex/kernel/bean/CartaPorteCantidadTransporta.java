/*
 * Holds, as plain strings with no checks, how much of one mercancía moves between an origin ID and
 * a destination ID. CartaPorteMercancia keeps a list of these, and each setter stores what it
 * gets, null included.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Cantidad de una mercancía que va de un origen a un destino.
 */
public class CartaPorteCantidadTransporta {

	private String cantidad;
	private String IDOrigen;
	private String IDDestino;
	private String cvesTransporte;

	public String getCantidad() {
		return cantidad;
	}

	public void setCantidad(String cantidad) {
		this.cantidad = cantidad;
	}

	public String getIDOrigen() {
		return IDOrigen;
	}

	public void setIDOrigen(String IDOrigen) {
		this.IDOrigen = IDOrigen;
	}

	public String getIDDestino() {
		return IDDestino;
	}

	public void setIDDestino(String IDDestino) {
		this.IDDestino = IDDestino;
	}

	public String getCvesTransporte() {
		return cvesTransporte;
	}

	public void setCvesTransporte(String cvesTransporte) {
		this.cvesTransporte = cvesTransporte;
	}
}
