package mx.com.telnomex.kernel.bean;

/**
 * Lugar de expedición del emisor. Tiene los mismos campos que el domicilio fiscal.
 */
public class BeanComprobanteEmisorExpedidoEn extends BeanComprobanteEmisorDomicilioFiscal {

}
