package mx.com.telnomex.kernel.bean;

/**
 * Domicilio del receptor. Tiene los mismos campos que el domicilio fiscal del emisor.
 */
public class BeanComprobanteReceptorDomicilio extends BeanComprobanteEmisorDomicilioFiscal {

}
