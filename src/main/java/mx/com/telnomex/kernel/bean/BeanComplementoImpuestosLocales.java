/*
 * Stores a local-taxes complement: a version, two BigDecimal totals and the list of local tax
 * lines. The totals are set separately, and nothing here sums the list into them.
 */
package mx.com.telnomex.kernel.bean;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Complemento de impuestos locales. La lista de retenciones y traslados locales empieza vacía.
 */
public class BeanComplementoImpuestosLocales {

	private String version;
	/**
	 * BigDecimal keeps the scale it is given, so 12.50 stays with two decimals.
	 */
	private BigDecimal totalRetenciones;
	private BigDecimal totalTraslados;
	/**
	 * Starts as an empty list, so an unset bean iterates to nothing. The getter returns this same
	 * list, and the setter can replace it with another list or with null.
	 */
	private ArrayList<BeanComplementoImpuestosLocalesRT> complementoImpLocalRT = new ArrayList<BeanComplementoImpuestosLocalesRT>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public BigDecimal getTotalRetenciones() {
		return totalRetenciones;
	}

	public void setTotalRetenciones(BigDecimal totalRetenciones) {
		this.totalRetenciones = totalRetenciones;
	}

	public BigDecimal getTotalTraslados() {
		return totalTraslados;
	}

	public void setTotalTraslados(BigDecimal totalTraslados) {
		this.totalTraslados = totalTraslados;
	}

	public ArrayList<BeanComplementoImpuestosLocalesRT> getComplementoImpLocalRT() {
		return complementoImpLocalRT;
	}

	public void setComplementoImpLocalRT(ArrayList<BeanComplementoImpuestosLocalesRT> complementoImpLocalRT) {
		this.complementoImpLocalRT = complementoImpLocalRT;
	}
}
