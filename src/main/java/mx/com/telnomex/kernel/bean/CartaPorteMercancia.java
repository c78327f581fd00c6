/*
 * Holds one mercancía of the Carta Porte as strings, plus two lists. The strings cover goods key,
 * description, quantity and unit, dimensions, hazardous-material data, packaging, weight, value,
 * currency, tariff fraction and a foreign-trade UUID. The guides list starts null while the
 * quantities list starts as an empty ArrayList, so callers can add quantities at once but must
 * assign guides first. Each list has a lowercase-a getter and an uppercase-A getter returning the
 * same reference, and the setter pairs only with the uppercase form.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Una mercancía de la Carta Porte. La lista de cantidades transportadas empieza vacía; la de
 * guías de identificación queda en null hasta que se asigna.
 */
public class CartaPorteMercancia {

	private String bienesTransp;
	private String descripcion;
	/**
	 * This is the mercancía's own quantity, held apart from the amounts in aCantidadTransporta;
	 * nothing here makes the two agree.
	 */
	private String cantidad;
	private String claveUnidad;
	private String unidad;
	private String dimensiones;
	/**
	 * materialPeligroso and cveMaterialPeligroso are independent strings; nothing here requires
	 * the key when the flag is set.
	 */
	private String materialPeligroso;
	private String cveMaterialPeligroso;
	private String embalaje;
	private String descripEmbalaje;
	/**
	 * Weight and value stay strings, so no rounding or scale is applied; a reader gets exactly
	 * what the caller wrote.
	 */
	private String pesoEnKg;
	private String valorMercancia;
	private String moneda;
	private String fraccionArancelaria;
	private String UUIDComercioExt;
	/**
	 * Starts null, so an add through either getter before setAGuiasIdentificacion throws
	 * NullPointerException.
	 */
	private ArrayList<CartaPorteGuiasIdentificacion> aGuiasIdentificacion;
	/**
	 * Starts empty rather than null, so getaCantidadTransporta().add(...) works on a new bean.
	 * Passing null to setACantidadTransporta removes that guarantee.
	 */
	private ArrayList<CartaPorteCantidadTransporta> aCantidadTransporta = new ArrayList<CartaPorteCantidadTransporta>();

	public String getBienesTransp() {
		return bienesTransp;
	}

	public void setBienesTransp(String bienesTransp) {
		this.bienesTransp = bienesTransp;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getCantidad() {
		return cantidad;
	}

	public void setCantidad(String cantidad) {
		this.cantidad = cantidad;
	}

	public String getClaveUnidad() {
		return claveUnidad;
	}

	public void setClaveUnidad(String claveUnidad) {
		this.claveUnidad = claveUnidad;
	}

	public String getUnidad() {
		return unidad;
	}

	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}

	public String getDimensiones() {
		return dimensiones;
	}

	public void setDimensiones(String dimensiones) {
		this.dimensiones = dimensiones;
	}

	public String getMaterialPeligroso() {
		return materialPeligroso;
	}

	public void setMaterialPeligroso(String materialPeligroso) {
		this.materialPeligroso = materialPeligroso;
	}

	public String getCveMaterialPeligroso() {
		return cveMaterialPeligroso;
	}

	public void setCveMaterialPeligroso(String cveMaterialPeligroso) {
		this.cveMaterialPeligroso = cveMaterialPeligroso;
	}

	public String getEmbalaje() {
		return embalaje;
	}

	public void setEmbalaje(String embalaje) {
		this.embalaje = embalaje;
	}

	public String getDescripEmbalaje() {
		return descripEmbalaje;
	}

	public void setDescripEmbalaje(String descripEmbalaje) {
		this.descripEmbalaje = descripEmbalaje;
	}

	public String getPesoEnKg() {
		return pesoEnKg;
	}

	public void setPesoEnKg(String pesoEnKg) {
		this.pesoEnKg = pesoEnKg;
	}

	public String getValorMercancia() {
		return valorMercancia;
	}

	public void setValorMercancia(String valorMercancia) {
		this.valorMercancia = valorMercancia;
	}

	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}

	public String getFraccionArancelaria() {
		return fraccionArancelaria;
	}

	public void setFraccionArancelaria(String fraccionArancelaria) {
		this.fraccionArancelaria = fraccionArancelaria;
	}

	public String getUUIDComercioExt() {
		return UUIDComercioExt;
	}

	public void setUUIDComercioExt(String UUIDComercioExt) {
		this.UUIDComercioExt = UUIDComercioExt;
	}

	/**
	 * Returns the same list as getAGuiasIdentificacion. There is no lowercase-a setter, so bean
	 * introspection sees aGuiasIdentificacion as a read-only property.
	 */
	public ArrayList<CartaPorteGuiasIdentificacion> getaGuiasIdentificacion() {
		return aGuiasIdentificacion;
	}

	/**
	 * Mismo valor que getaGuiasIdentificacion. XMLDecoder busca el getter y el setter con la primera
	 * letra en mayúscula, por eso la propiedad del bean es AGuiasIdentificacion.
	 */
	public ArrayList<CartaPorteGuiasIdentificacion> getAGuiasIdentificacion() {
		return aGuiasIdentificacion;
	}

	public void setAGuiasIdentificacion(ArrayList<CartaPorteGuiasIdentificacion> aGuiasIdentificacion) {
		this.aGuiasIdentificacion = aGuiasIdentificacion;
	}

	/**
	 * Returns the same list as getACantidadTransporta; as a bean property, aCantidadTransporta is
	 * read-only for the same reason.
	 */
	public ArrayList<CartaPorteCantidadTransporta> getaCantidadTransporta() {
		return aCantidadTransporta;
	}

	/**
	 * Mismo valor que getaCantidadTransporta. XMLDecoder busca el getter y el setter con la primera
	 * letra en mayúscula, por eso la propiedad del bean es ACantidadTransporta.
	 */
	public ArrayList<CartaPorteCantidadTransporta> getACantidadTransporta() {
		return aCantidadTransporta;
	}

	public void setACantidadTransporta(ArrayList<CartaPorteCantidadTransporta> aCantidadTransporta) {
		this.aCantidadTransporta = aCantidadTransporta;
	}
}
