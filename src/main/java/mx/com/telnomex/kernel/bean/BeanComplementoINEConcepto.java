package mx.com.telnomex.kernel.bean;

/**
 * Un concepto del complemento INE. BeanComprobante solo lo guarda en su lista; el XML del
 * complemento viaja en BeanComplementoINE.
 */
public class BeanComplementoINEConcepto {

}
