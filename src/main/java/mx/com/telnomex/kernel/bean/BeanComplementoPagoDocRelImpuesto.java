package mx.com.telnomex.kernel.bean;

/**
 * One tax line of a document related to a payment. Its fields match
 * BeanComplementoPagosImpuestosP, but the two classes are separate types and cannot be used in
 * place of each other.
 */
public class BeanComplementoPagoDocRelImpuesto {

	
	private String folioErp;
	/**
	 * These ids link the row to its payment and related-document records. They are held as plain
	 * strings and never resolved here.
	 */
	private String conn_pagos_doctorelacionados_id;
	private String conn_pagos_id;
	/**
	 * Base, rate and amount are strings and are never parsed. No arithmetic between them happens
	 * in this bean.
	 */
	private String BaseDR;
	private String ImpuestoDR;
	private String TipoFactorDR;
	private String TasaOCuotaDR;
	private String ImporteDR;
	/**
	 * Tipo is not restricted to "1" or "2". Any string is accepted.
	 */
	private String Tipo;
	
	/***
	 * get Folio ERP
	 */
	public String getFolioErp() {
		return folioErp;
	}
	/***
	 * set Folio Erp
	 */
	public void setFolioErp(String folioErp) {
		this.folioErp = folioErp;
	}
	/***
	 * get relacion con Complemento pagos doctos relacionados
	 */
	public String getConn_pagos_doctorelacionados_id() {
		return conn_pagos_doctorelacionados_id;
	}
	/***
	 * set relacion con Complemento pagos doctos relacionados
	 */
	public void setConn_pagos_doctorelacionados_id(
			String conn_pagos_doctorelacionados_id) {
		this.conn_pagos_doctorelacionados_id = conn_pagos_doctorelacionados_id;
	}
	/***
	 * get relacion con Complemento pagos 
	 */
	public String getConn_pagos_id() {
		return conn_pagos_id;
	}
	/***
	 * set relacion con Complemento pagos
	 */
	public void setConn_pagos_id(String conn_pagos_id) {
		this.conn_pagos_id = conn_pagos_id;
	}
	/***
	 * get Base DR
	 */
	public String getBaseDR() {
		return BaseDR;
	}
	/***
	 * set Base DR
	 */
	public void setBaseDR(String baseDR) {
		BaseDR = baseDR;
	}
	/***
	 * get Impuesto DR	c_Impuesto
	 */
	public String getImpuestoDR() {
		return ImpuestoDR;
	}
	/***
	 * set Impuesto DR	c_Impuesto
	 */
	public void setImpuestoDR(String impuestoDR) {
		ImpuestoDR = impuestoDR;
	}
	/***
	 * get Tipo factor DR
	 */
	public String getTipoFactorDR() {
		return TipoFactorDR;
	}
	/***
	 * set Tipo factor DR
	 */
	public void setTipoFactorDR(String tipoFactorDR) {
		TipoFactorDR = tipoFactorDR;
	}
	/***
	 * get Tasa o Cuota DR
	 */
	public String getTasaOCuotaDR() {
		return TasaOCuotaDR;
	}
	/***
	 * set Tasa o Cuota DR
	 */
	public void setTasaOCuotaDR(String tasaOCuotaDR) {
		TasaOCuotaDR = tasaOCuotaDR;
	}
	/***
	 * get Importe DR
	 */
	public String getImporteDR() {
		return ImporteDR;
	}
	/***
	 * set Importe DR
	 */
	public void setImporteDR(String importeDR) {
		ImporteDR = importeDR;
	}
	/***
	 * get Tipo de impuesto 1 = Traslado // 2 = Retencion
	 */
	public String getTipo() {
		return Tipo;
	}
	/***
	 * set Tipo de impuesto 1 = Traslado // 2 = Retencion
	 */
	public void setTipo(String tipo) {
		Tipo = tipo;
	}

	
}
