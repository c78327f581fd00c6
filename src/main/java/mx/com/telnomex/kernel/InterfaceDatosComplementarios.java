package mx.com.telnomex.kernel;

/**
 * Datos complementarios de un documento, que entrega quien lo registra en el kernel.
 */
public interface InterfaceDatosComplementarios {

    /**
     * @return el tipo de documento, por ejemplo FACTURA o CANCELACION
     */
    String getTipoDocumento();
}
