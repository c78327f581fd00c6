package mx.com.telnomex.kernel.bean;

/**
 * Número de cuenta predial de un concepto.
 */
public class BeanComprobanteConceptoCuentaPredial {

	private String numero;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}
}
