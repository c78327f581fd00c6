/*
 * Holds the emitter's RFC, name, fiscal address, place of issue and list of tax regimes. NewCancel
 * reads the RFC from here for RfcEmisor and for the suscriptorRFC fallback.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Datos del emisor de un comprobante. La lista de regímenes fiscales empieza vacía.
 */
public class BeanComprobanteEmisor {

	private String rfc;
	private String nombre;
	/**
	 * domicilioFiscal and expedidoEn start null. The expedidoEn type extends the fiscal-address
	 * type, so both have the same fields.
	 */
	private BeanComprobanteEmisorDomicilioFiscal domicilioFiscal;
	private BeanComprobanteEmisorExpedidoEn expedidoEn;
	/**
	 * Starts empty, so callers can add regimes through the getter; the setter can replace it with
	 * another list or with null.
	 */
	private ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenFiscal = new ArrayList<BeanComprobanteEmisorRegimenFiscal>();

	public String getRfc() {
		return rfc;
	}

	public void setRfc(String rfc) {
		this.rfc = rfc;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public BeanComprobanteEmisorDomicilioFiscal getDomicilioFiscal() {
		return domicilioFiscal;
	}

	public void setDomicilioFiscal(BeanComprobanteEmisorDomicilioFiscal domicilioFiscal) {
		this.domicilioFiscal = domicilioFiscal;
	}

	public BeanComprobanteEmisorExpedidoEn getExpedidoEn() {
		return expedidoEn;
	}

	public void setExpedidoEn(BeanComprobanteEmisorExpedidoEn expedidoEn) {
		this.expedidoEn = expedidoEn;
	}

	public ArrayList<BeanComprobanteEmisorRegimenFiscal> getRegimenFiscal() {
		return regimenFiscal;
	}

	public void setRegimenFiscal(ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenFiscal) {
		this.regimenFiscal = regimenFiscal;
	}
}
