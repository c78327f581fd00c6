package mx.com.telnomex.kernel.bean;

import java.util.Properties;

/**
 * Empresa emisora: sus datos de emisor, su certificado de sello digital y sus propiedades de
 * timbrado y cancelación.
 */
public class BEmpresa {

	private BeanComprobanteEmisor emisor;
	private BCertificado certificado;
	private Properties propiedades;

	public BeanComprobanteEmisor getEmisor() {
		return emisor;
	}

	public void setEmisor(BeanComprobanteEmisor emisor) {
		this.emisor = emisor;
	}

	public BCertificado getCertificado() {
		return certificado;
	}

	public void setCertificado(BCertificado certificado) {
		this.certificado = certificado;
	}

	public Properties getPropiedades() {
		return propiedades;
	}

	public void setPropiedades(Properties propiedades) {
		this.propiedades = propiedades;
	}
}
