package mx.com.telnomex.kernel.bean;

/**
 * Un traslado de un concepto del Estado de cuenta de combustibles; los valores se escriben tal
 * cual como atributos.
 */
public class BeanConceptoEstadoDeCuentaCombustibleTraslado {

	private String impuesto;
	private String tasa;
	private String importe;

	public String getImpuesto() {
		return impuesto;
	}

	public void setImpuesto(String impuesto) {
		this.impuesto = impuesto;
	}

	public String getTasa() {
		return tasa;
	}

	public void setTasa(String tasa) {
		this.tasa = tasa;
	}

	public String getImporte() {
		return importe;
	}

	public void setImporte(String importe) {
		this.importe = importe;
	}
}
