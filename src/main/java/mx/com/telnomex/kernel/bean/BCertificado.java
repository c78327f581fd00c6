package mx.com.telnomex.kernel.bean;

/**
 * Certificado de sello digital de una empresa: los bytes DER del certificado X.509, los bytes
 * de la llave privada PKCS#8 protegida con contraseña y esa contraseña.
 */
public class BCertificado {

	private byte[] certificado;
	private byte[] llave;
	private String pass;

	public byte[] getCertificado() {
		return certificado;
	}

	public void setCertificado(byte[] certificado) {
		this.certificado = certificado;
	}

	public byte[] getLlave() {
		return llave;
	}

	public void setLlave(byte[] llave) {
		this.llave = llave;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
