package mx.com.telnomex.kernel.bean;

/**
 * Un impuesto trasladado. La tasa o cuota es texto (por ejemplo "0.160000") para que llegue al XML
 * con los decimales que trae.
 */
public class BeanComprobanteImpuestosTraslado {

	private double base;
	private String impuesto;
	private String tipofactor;
	private String tasa;
	private double importe;

	public double getBase() {
		return base;
	}

	public void setBase(double base) {
		this.base = base;
	}

	public String getImpuesto() {
		return impuesto;
	}

	public void setImpuesto(String impuesto) {
		this.impuesto = impuesto;
	}

	public String getTipofactor() {
		return tipofactor;
	}

	public void setTipofactor(String tipofactor) {
		this.tipofactor = tipofactor;
	}

	public String getTasa() {
		return tasa;
	}

	public void setTasa(String tasa) {
		this.tasa = tasa;
	}

	public double getImporte() {
		return importe;
	}

	public void setImporte(double importe) {
		this.importe = importe;
	}
}
