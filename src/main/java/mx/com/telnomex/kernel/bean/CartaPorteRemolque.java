/*
 * Holds one trailer's plate and subtype as unchecked strings; CartaPorteDatosTransporte keeps a
 * list of these.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Un remolque del autotransporte.
 */
public class CartaPorteRemolque {

	private String placa;
	private String subTipoRem;

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public String getSubTipoRem() {
		return subTipoRem;
	}

	public void setSubTipoRem(String subTipoRem) {
		this.subTipoRem = subTipoRem;
	}
}
