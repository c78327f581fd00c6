/*
 * Builds the CFDI local-taxes complement from the bean's BeanComplementoImpuestosLocales and
 * returns it as a W3C DOM Document. buildComplemento first fills the JAXB root with version and
 * totals. It then routes each RT entry into a retention or a transfer list by its tipo, adds every
 * retention before every transfer to the single mixed child list, and serializes the result.
 * Entries whose tipo is neither "Retenido" nor "Traslado" are skipped.
 */
package mx.com.telnomex.kernel.cfdi40;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import mx.com.edifact.xml.Serializer;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocales;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocalesRT;
import mx.com.telnomex.kernel.cfdi33.Utilerias;
import mx.gob.sat.implocal.ImpuestosLocales;
import mx.gob.sat.implocal.ObjectFactory;

import org.w3c.dom.Document;

public class CImpuestosLocales
{
	public CImpuestosLocales() {}

	
	/**
	 * The complement and its RT list must not be null, since both are dereferenced without checks.
	 */
	public Document buildComplemento(BeanCFDI Request)
	throws JAXBException, ParserConfigurationException
	{
		BeanComplementoImpuestosLocales impLocales = Request.getComplementoImpoLocal();
		ObjectFactory objectFactory = new ObjectFactory();
		ImpuestosLocales impuestosLocales = objectFactory.createImpuestosLocales();
		impuestosLocales.setVersion(Utilerias.getValue(impLocales.getVersion()));

		// If reading a total throws, the total is written as zero; a null return is passed through
		// unchanged.
		try {
			impuestosLocales.setTotaldeRetenciones(impLocales.getTotalRetenciones());
		} catch (Exception ex) {
			impuestosLocales.setTotaldeRetenciones(BigDecimal.ZERO);
		}

		try {
			impuestosLocales.setTotaldeTraslados(impLocales.getTotalTraslados());
		} catch (Exception ex) {
			impuestosLocales.setTotaldeTraslados(BigDecimal.ZERO);
		}

		ArrayList<ImpuestosLocales.RetencionesLocales> reteLocalesR = new ArrayList<>();
		ArrayList<ImpuestosLocales.TrasladosLocales> reteLocalesT = new ArrayList<>();

		// The tipo match ignores case, so "retenido" counts as a retention, but a null tipo throws
		// a NullPointerException.
		for (BeanComplementoImpuestosLocalesRT beanCImpuLRT : impLocales.getComplementoImpLocalRT()) {
			if (beanCImpuLRT.getTipo().equalsIgnoreCase("Retenido")) {
				ImpuestosLocales.RetencionesLocales _retencionesLocales = objectFactory.createImpuestosLocalesRetencionesLocales();

				// With a non-blank nombre the label is impuesto followed by nombre in parentheses,
				// so "ISH" and "Hospedaje" give "ISH (Hospedaje)". Otherwise the label is just the
				// impuesto, or null if that is empty.
				String resultado = ((beanCImpuLRT.getNombre() != null) && !beanCImpuLRT.getNombre().trim().isEmpty()) ?
						(Utilerias.getValue(beanCImpuLRT.getImpuesto()) + " (" + Utilerias.getValue(beanCImpuLRT.getNombre()) + ")" ):
						Utilerias.getValue(beanCImpuLRT.getImpuesto());
				_retencionesLocales.setImpLocRetenido(resultado); 

				try {
					_retencionesLocales.setTasadeRetencion(beanCImpuLRT.getTasa());
				} catch (Exception ex) {
					_retencionesLocales.setTasadeRetencion(BigDecimal.ZERO);
				}

				try {
					_retencionesLocales.setImporte(beanCImpuLRT.getImporte());
				} catch (Exception ex) {
					_retencionesLocales.setImporte(BigDecimal.ZERO);
				}
				
				reteLocalesR.add(_retencionesLocales);

			} else if (beanCImpuLRT.getTipo().equalsIgnoreCase("Traslado")) {

				ImpuestosLocales.TrasladosLocales _trasladosLocales = objectFactory.createImpuestosLocalesTrasladosLocales();

				String resultado = ((beanCImpuLRT.getNombre() != null) && !beanCImpuLRT.getNombre().trim().isEmpty()) ?
						(Utilerias.getValue(beanCImpuLRT.getImpuesto()) + " (" + Utilerias.getValue(beanCImpuLRT.getNombre()) + ")" ):
						Utilerias.getValue(beanCImpuLRT.getImpuesto());
				_trasladosLocales.setImpLocTrasladado(resultado); 

				try {
					_trasladosLocales.setTasadeTraslado(beanCImpuLRT.getTasa());
				} catch (Exception ex) {
					_trasladosLocales.setTasadeTraslado(BigDecimal.ZERO);
				}

				try {
					_trasladosLocales.setImporte(beanCImpuLRT.getImporte());
				} catch (Exception ex) {
					_trasladosLocales.setImporte(BigDecimal.ZERO);
				}
				
				reteLocalesT.add(_trasladosLocales);

			}
		}

		// All RetencionesLocales elements therefore come before all TrasladosLocales in the
		// output, whatever the input order; empty lists are skipped.
		if (!reteLocalesR.isEmpty()) {
			addRetenciones(reteLocalesR,impuestosLocales);
		}

		if (!reteLocalesT.isEmpty()) {
			addTraslados(reteLocalesT,impuestosLocales);
		}

		// Serialization turns the JAXB tree into a DOM Document, with schemaLocation pairing the
		// implocal namespace with its schema file.
		Serializer serializer = new Serializer();
		serializer.setSchemaLocation("http://www.sat.gob.mx/implocal http://www.sat.gob.mx/sitio_internet/cfd/implocal/implocal.xsd");
		return serializer.serialize(impuestosLocales, Boolean.FALSE);

	}

	/**
	 * Appends the retentions in list order to the shared mixed child list, changing the passed
	 * object in place and returning that same object.
	 */
	private ImpuestosLocales addRetenciones(ArrayList<ImpuestosLocales.RetencionesLocales> reteLocalesR, ImpuestosLocales impuestosLocales)
	{

		for(ImpuestosLocales.RetencionesLocales rl : reteLocalesR) {
			impuestosLocales.getRetencionesLocalesAndTrasladosLocales().add(rl);
		}

		return impuestosLocales;
	}

	/**
	 * Appends the transfers the same way, after any retentions already added.
	 */
	private ImpuestosLocales addTraslados(ArrayList<ImpuestosLocales.TrasladosLocales> reteLocalesT, ImpuestosLocales impuestosLocales)
	{
		for(ImpuestosLocales.TrasladosLocales tl : reteLocalesT) {
			impuestosLocales.getRetencionesLocalesAndTrasladosLocales().add(tl);
		}

		return impuestosLocales;
	}
}
