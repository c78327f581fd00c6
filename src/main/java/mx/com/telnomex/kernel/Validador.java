package mx.com.telnomex.kernel;

import java.util.regex.Pattern;

import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validar los documentos XML antes de llevar el proceso de timbrado mediante los WS.
 * Validaciones previas al envío de documentos XML a través de los Web Services
 */
class Validador {
	
	private static Logger log = LogManager.getLogger();
	
	/**
	 * Only the receiver RFC is checked. The error is appended to the existing log rather than
	 * replacing it.
	 */
	boolean validaRequest(BeanCFDI request) {
		boolean retorno = true;
		
		String rfc			= request.getBeanComprobante().getBeanComprobanteReceptor().getRfc();
		// The whole string must match: 3 or 4 letters, YYMMDD, two alphanumerics, then a digit or
		// A. For example, "ABCD800131XY9" (13 characters) passes. The day is not checked against
		// the month, so 800231 also passes.
		if ( !Pattern.matches( "[A-Z&\u00d1]{3,4}[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])[A-Z0-9]{2}[0-9A]",	rfc) ) {
			String err = request.getLog() + "El RFC " + rfc + " es invalido. ";
			request.setLog(err);
			String logString = "Documento " + request.getBeanComprobante().getFolio() + " ";
			logString += request.getBeanComprobante().getSerie();
			logString += " -> el RFC " + rfc;
			logString += " es inv\u00e1lido";
			log.error(logString);
			retorno = false;
		}
		return retorno;
	}
}
