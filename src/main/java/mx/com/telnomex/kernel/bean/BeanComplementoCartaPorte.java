/*
 * Holds the Carta Porte complement as plain fields: a version, the international-transport and
 * entry/exit values and the total distance as text, plus references to ubicaciones, mercancias,
 * datos de transporte and figuras. Every getter hands back the stored list or object itself, so
 * changes a caller makes to a returned list show up in this bean.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Complemento Carta Porte (versión "2.0" o "3.0"). Ubicaciones y figuras de transporte quedan
 * en null hasta que se asignan.
 */
public class BeanComplementoCartaPorte {

	/**
	 * The version is stored as given; nothing here checks its value.
	 */
	private String version;
	private String transpInternac;
	private String entradaSalidaMerc;
	private String viaEntradaSalida;
	/**
	 * totalDistRec is text, so the distance keeps the digits and decimals it was given.
	 */
	private String totalDistRec;
	private ArrayList<CartaPorteUbicaciones> ubicaciones;
	/**
	 * mercancias and datosTransporte also start null; no default object is created for them.
	 */
	private CartaPorteMercancias mercancias;
	private CartaPorteDatosTransporte datosTransporte;
	private ArrayList<CartaPorteFigurasTransporte> figurasTransporte;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTranspInternac() {
		return transpInternac;
	}

	public void setTranspInternac(String transpInternac) {
		this.transpInternac = transpInternac;
	}

	public String getEntradaSalidaMerc() {
		return entradaSalidaMerc;
	}

	public void setEntradaSalidaMerc(String entradaSalidaMerc) {
		this.entradaSalidaMerc = entradaSalidaMerc;
	}

	public String getViaEntradaSalida() {
		return viaEntradaSalida;
	}

	public void setViaEntradaSalida(String viaEntradaSalida) {
		this.viaEntradaSalida = viaEntradaSalida;
	}

	public String getTotalDistRec() {
		return totalDistRec;
	}

	public void setTotalDistRec(String totalDistRec) {
		this.totalDistRec = totalDistRec;
	}

	public ArrayList<CartaPorteUbicaciones> getUbicaciones() {
		return ubicaciones;
	}

	public void setUbicaciones(ArrayList<CartaPorteUbicaciones> ubicaciones) {
		this.ubicaciones = ubicaciones;
	}

	public CartaPorteMercancias getMercancias() {
		return mercancias;
	}

	public void setMercancias(CartaPorteMercancias mercancias) {
		this.mercancias = mercancias;
	}

	public CartaPorteDatosTransporte getDatosTransporte() {
		return datosTransporte;
	}

	public void setDatosTransporte(CartaPorteDatosTransporte datosTransporte) {
		this.datosTransporte = datosTransporte;
	}

	public ArrayList<CartaPorteFigurasTransporte> getFigurasTransporte() {
		return figurasTransporte;
	}

	public void setFigurasTransporte(ArrayList<CartaPorteFigurasTransporte> figurasTransporte) {
		this.figurasTransporte = figurasTransporte;
	}
}
