/*
 * Holds the autotransporte insurance data as three insurer-and-policy pairs, for civil liability,
 * environment and cargo, plus the premium. All are strings, null until set, and no pair is checked
 * for having both parts.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Seguros del autotransporte.
 */
public class CartaPorteSeguros {

	private String aseguraRespCivil;
	private String polizaRespCivil;
	private String aseguraMedAmbiente;
	private String polizaMedAmbiente;
	private String aseguraCarga;
	private String polizaCarga;
	/**
	 * The premium is a string, so the amount is neither parsed nor rounded here.
	 */
	private String primaSeguro;

	public String getAseguraRespCivil() {
		return aseguraRespCivil;
	}

	public void setAseguraRespCivil(String aseguraRespCivil) {
		this.aseguraRespCivil = aseguraRespCivil;
	}

	public String getPolizaRespCivil() {
		return polizaRespCivil;
	}

	public void setPolizaRespCivil(String polizaRespCivil) {
		this.polizaRespCivil = polizaRespCivil;
	}

	public String getAseguraMedAmbiente() {
		return aseguraMedAmbiente;
	}

	public void setAseguraMedAmbiente(String aseguraMedAmbiente) {
		this.aseguraMedAmbiente = aseguraMedAmbiente;
	}

	public String getPolizaMedAmbiente() {
		return polizaMedAmbiente;
	}

	public void setPolizaMedAmbiente(String polizaMedAmbiente) {
		this.polizaMedAmbiente = polizaMedAmbiente;
	}

	public String getAseguraCarga() {
		return aseguraCarga;
	}

	public void setAseguraCarga(String aseguraCarga) {
		this.aseguraCarga = aseguraCarga;
	}

	public String getPolizaCarga() {
		return polizaCarga;
	}

	public void setPolizaCarga(String polizaCarga) {
		this.polizaCarga = polizaCarga;
	}

	public String getPrimaSeguro() {
		return primaSeguro;
	}

	public void setPrimaSeguro(String primaSeguro) {
		this.primaSeguro = primaSeguro;
	}
}
