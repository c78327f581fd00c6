/*
 * Stores one concept of the fuel account statement. Identifier, date, RFC, station key, fuel name
 * and type, operation folio, unit and tar are text; quantity, unit price and amount are doubles.
 * Every value is stored as given, and importe is not derived from cantidad and valorUnitario. The
 * traslados getter returns the stored list itself, so edits to it reach this bean.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Un concepto del complemento Estado de cuenta de combustibles. La lista de traslados queda en
 * null hasta que se asigna.
 */
public class BeanConceptoEstadoDeCuentaCombustible {

	private String identificador;
	/**
	 * fecha is text and is not parsed or checked.
	 */
	private String fecha;
	private String rfc;
	private String claveEstacion;
	/**
	 * cantidad, valorUnitario and importe are primitive doubles that start at 0.0, so an unset
	 * amount reads as zero.
	 */
	private double cantidad;
	private String nombreCombustible;
	private String folioOperacion;
	private double valorUnitario;
	private double importe;
	/**
	 * tar is plain text with no default.
	 */
	private String tar;
	private String unidad;
	private String tipoCombustible;
	private ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados;

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getRfc() {
		return rfc;
	}

	public void setRfc(String rfc) {
		this.rfc = rfc;
	}

	public String getClaveEstacion() {
		return claveEstacion;
	}

	public void setClaveEstacion(String claveEstacion) {
		this.claveEstacion = claveEstacion;
	}

	public double getCantidad() {
		return cantidad;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public String getNombreCombustible() {
		return nombreCombustible;
	}

	public void setNombreCombustible(String nombreCombustible) {
		this.nombreCombustible = nombreCombustible;
	}

	public String getFolioOperacion() {
		return folioOperacion;
	}

	public void setFolioOperacion(String folioOperacion) {
		this.folioOperacion = folioOperacion;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getImporte() {
		return importe;
	}

	public void setImporte(double importe) {
		this.importe = importe;
	}

	public String getTar() {
		return tar;
	}

	public void setTar(String tar) {
		this.tar = tar;
	}

	public String getUnidad() {
		return unidad;
	}

	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}

	public String getTipoCombustible() {
		return tipoCombustible;
	}

	public void setTipoCombustible(String tipoCombustible) {
		this.tipoCombustible = tipoCombustible;
	}

	public ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> getTraslados() {
		return traslados;
	}

	public void setTraslados(ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados) {
		this.traslados = traslados;
	}
}
