/*
 * Builds a ConectorFactory by reflection from a fully qualified class name; the three static
 * strings hold such names, ready to pass to getConectorFactory.
 */
package br.gov.obletor.bsb.sisgd.framework.cm;

public class AbstractFactory {

	
	public static String SISGD = "br.gov.obletor.bsb.sisgd.framework.cm.imp.ConectorFactorySISGD";
	public static String ONDEMAND = "br.gov.obletor.bsb.sisgd.framework.od.imp.ConectorFactoryOD";
	public static String ODWEK = "br.gov.obletor.bsb.sisgd.framework.odwek.imp.ConectorFactoryODWEK";
	
	
	public AbstractFactory(){

	}



	public static ConectorFactory getConectorFactory(String implementacao) throws ConectorException{
		ConectorFactory cf = null;
		try{
			// The class must be a ConectorFactory with a public no-argument constructor; any
			// failure (unknown class, wrong type, instantiation error) is rethrown as
			// ConectorException carrying only the original message.
			cf = (ConectorFactory) Class.forName(implementacao).newInstance();
		}catch (Exception e) {
			throw new ConectorException(e.getMessage());
		}
		return cf;
	}

}//end AbstractFactory
