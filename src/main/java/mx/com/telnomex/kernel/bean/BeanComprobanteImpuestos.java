/*
 * Groups a comprobante's retained and transferred taxes and their two totals. The totals are plain
 * doubles, set separately, that start at 0.0. Nothing here adds up the lists, so a caller that
 * changes a list must also update the matching total.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Impuestos del comprobante: listas de retenciones y traslados y sus totales. Las listas quedan
 * en null hasta que se asignan.
 */
public class BeanComprobanteImpuestos {

	/**
	 * Retenciones and traslados use different line types; only the traslado type keeps its rate as
	 * text.
	 */
	private ArrayList<BeanComprobanteImpuestosRetencion> retenciones;
	private ArrayList<BeanComprobanteImpuestosTraslado> traslados;
	private double totalImpuestosRetenidos;
	private double totalImpuestosTrasladados;

	public ArrayList<BeanComprobanteImpuestosRetencion> getRetenciones() {
		return retenciones;
	}

	public void setRetenciones(ArrayList<BeanComprobanteImpuestosRetencion> retenciones) {
		this.retenciones = retenciones;
	}

	public ArrayList<BeanComprobanteImpuestosTraslado> getTraslados() {
		return traslados;
	}

	public void setTraslados(ArrayList<BeanComprobanteImpuestosTraslado> traslados) {
		this.traslados = traslados;
	}

	public double getTotalImpuestosRetenidos() {
		return totalImpuestosRetenidos;
	}

	public void setTotalImpuestosRetenidos(double totalImpuestosRetenidos) {
		this.totalImpuestosRetenidos = totalImpuestosRetenidos;
	}

	public double getTotalImpuestosTrasladados() {
		return totalImpuestosTrasladados;
	}

	public void setTotalImpuestosTrasladados(double totalImpuestosTrasladados) {
		this.totalImpuestosTrasladados = totalImpuestosTrasladados;
	}
}
