/*
 * Holds one line item of a comprobante. Catalog keys and description are text, and quantities and
 * amounts are doubles. It also carries the tax, customs and part lists, an optional predial
 * account, a complemento, a third-party concept and a commission flag. The class stores only what
 * it is given and derives no field from another. Getters return the stored objects themselves, so
 * a caller who edits a returned list changes this concept.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

import mx.com.telnomex.kernel.InterfaceComplemento;

/**
 * Un concepto del comprobante. Las listas de impuestos, información aduanera y partes quedan en
 * null hasta que se asignan; quien las lee revisa si son null.
 */
public class BeanComprobanteConcepto {

	private String claveprodserv;
	/**
	 * cantidad and the other numeric fields are primitive doubles that start at 0.0, so an unset
	 * descuento reads as zero rather than null.
	 */
	private double cantidad;
	private String claveunidad;
	private String unidad;
	private String noIdentificacion;
	private String descripcion;
	private double valorUnitario;
	/**
	 * importe is stored as set. For 2 units at 10.50 the caller must set 21.00 itself, because
	 * nothing here multiplies cantidad by valorUnitario.
	 */
	private double importe;
	private double descuento;
	private String objetoImp;
	/**
	 * Traslados and retenciones use separate line types: the traslado type keeps its rate as text,
	 * while the retención type holds it as a double.
	 */
	private ArrayList<BeanComprobanteImpuestosTraslado> impuestosconceptotraslado;
	private ArrayList<BeanComprobanteImpuestosRetencion> impuestosconceptoretencion;
	private ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera;
	/**
	 * cuentaPredial stays null unless it is set.
	 */
	private BeanComprobanteConceptoCuentaPredial cuentaPredial;
	private InterfaceComplemento complementoConcepto;
	private ArrayList<BeanComprobanteConceptoParte> parte;
	/**
	 * subproducto_hyp, tipo_permiso and numero_permiso are plain text with no default.
	 */
	private String subproducto_hyp;
	private String tipo_permiso;
	private String numero_permiso;
	/**
	 * conceptoTerceros stays null unless it is set.
	 */
	private BeanConceptoTercero conceptoTerceros;
	/**
	 * isComision defaults to false; its accessors are isIsComision and setIsComision.
	 */
	private boolean isComision;

	public String getClaveprodserv() {
		return claveprodserv;
	}

	public void setClaveprodserv(String claveprodserv) {
		this.claveprodserv = claveprodserv;
	}

	public double getCantidad() {
		return cantidad;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public String getClaveunidad() {
		return claveunidad;
	}

	public void setClaveunidad(String claveunidad) {
		this.claveunidad = claveunidad;
	}

	public String getUnidad() {
		return unidad;
	}

	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}

	public String getNoIdentificacion() {
		return noIdentificacion;
	}

	public void setNoIdentificacion(String noIdentificacion) {
		this.noIdentificacion = noIdentificacion;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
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

	public double getDescuento() {
		return descuento;
	}

	public void setDescuento(double descuento) {
		this.descuento = descuento;
	}

	public String getObjetoImp() {
		return objetoImp;
	}

	public void setObjetoImp(String objetoImp) {
		this.objetoImp = objetoImp;
	}

	public ArrayList<BeanComprobanteImpuestosTraslado> getImpuestosconceptotraslado() {
		return impuestosconceptotraslado;
	}

	public void setImpuestosconceptotraslado(ArrayList<BeanComprobanteImpuestosTraslado> impuestosconceptotraslado) {
		this.impuestosconceptotraslado = impuestosconceptotraslado;
	}

	public ArrayList<BeanComprobanteImpuestosRetencion> getImpuestosconceptoretencion() {
		return impuestosconceptoretencion;
	}

	public void setImpuestosconceptoretencion(ArrayList<BeanComprobanteImpuestosRetencion> impuestosconceptoretencion) {
		this.impuestosconceptoretencion = impuestosconceptoretencion;
	}

	public ArrayList<BeanComprobanteConceptoInformacionAduanera> getInformacionAduanera() {
		return informacionAduanera;
	}

	public void setInformacionAduanera(ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera) {
		this.informacionAduanera = informacionAduanera;
	}

	public BeanComprobanteConceptoCuentaPredial getCuentaPredial() {
		return cuentaPredial;
	}

	public void setCuentaPredial(BeanComprobanteConceptoCuentaPredial cuentaPredial) {
		this.cuentaPredial = cuentaPredial;
	}

	public InterfaceComplemento getComplementoConcepto() {
		return complementoConcepto;
	}

	public void setComplementoConcepto(InterfaceComplemento complementoConcepto) {
		this.complementoConcepto = complementoConcepto;
	}

	public ArrayList<BeanComprobanteConceptoParte> getParte() {
		return parte;
	}

	public void setParte(ArrayList<BeanComprobanteConceptoParte> parte) {
		this.parte = parte;
	}

	public String getSubproducto_hyp() {
		return subproducto_hyp;
	}

	public void setSubproducto_hyp(String subproducto_hyp) {
		this.subproducto_hyp = subproducto_hyp;
	}

	public String getTipo_permiso() {
		return tipo_permiso;
	}

	public void setTipo_permiso(String tipo_permiso) {
		this.tipo_permiso = tipo_permiso;
	}

	public String getNumero_permiso() {
		return numero_permiso;
	}

	public void setNumero_permiso(String numero_permiso) {
		this.numero_permiso = numero_permiso;
	}

	public BeanConceptoTercero getConceptoTerceros() {
		return conceptoTerceros;
	}

	public void setConceptoTerceros(BeanConceptoTercero conceptoTerceros) {
		this.conceptoTerceros = conceptoTerceros;
	}

	public boolean isIsComision() {
		return isComision;
	}

	public void setIsComision(boolean isComision) {
		this.isComision = isComision;
	}
}
