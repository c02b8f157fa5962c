package com.meldator.corp.copytools.launchers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Une classe qui comprend toutes les informations nécessaires pour convertir un text
 * text en intent pour lancer application
 *
 */
public class UriActivityLauncher extends ActivityLauncher {
	// Ce text sera défini à la place du PARAM_INDEX du parametre concerné
    // Necessaire pour certaines classes qui n'ont pas de meme parametre sans la meme
    // position, cela permet de ne mettre que les parametres definis
    private static final String PARAM_IDENTIFIER_CONST = "PARAM_";

    // URI constante
    private String URI;

    // Intent package (optional)
	protected String intentPackage; 
    
	private static String getParameterIdentifier(int n) {
    	return PARAM_IDENTIFIER_CONST + n;
    }
    
    public UriActivityLauncher(String pkey) {
		super(pkey);
	}
    
    /**
     * Example: setURI("geo:0,0", "q") gives "geo:0,0?q=PARAM_0". Each parameter then adds
     * "&<uriText>=PARAM_<i+1>" in array order, so paramsValue must follow the same order.
     */
    protected void setURI (String uri, String mainUriText, LauncherParameter[] params) {
    	String allParams = "?"+mainUriText+"="+getParameterIdentifier(0);
    	
    	// Ajouter les parametres à l'uri
    	if (params != null && params.length > 0) {
    		for (int i = 0; i < params.length; i++) {
    			allParams = allParams + "&" + params[i].getUriText() + "=" + getParameterIdentifier(i+1);
    		}
    	}
    	// Set the parameters list
    	this.parameters = params;
    	// Formate URI
    	this.URI = uri + allParams;
	}

	protected void setURI (String uri, String mainUriText) {
		setURI(uri, mainUriText, null);
    }
    
    /**
     * "tel" gives "tel:PARAM_0". No query string is built, and any earlier parameters are dropped.
     */
    protected void setBasicURI (String uri) {
    	this.URI = uri + ":" + getParameterIdentifier(0);
    	parameters = null;
    }

    private Uri buildURI(String MainValue, String[] paramsValue) {
        String mUri = URI;

        // Replace
        mUri = mUri.replaceAll(getParameterIdentifier(0), Uri.encode(MainValue));
        if (paramsValue != null) {
	        for (int i = 0; i < paramsValue.length; i++) {
	        	mUri = mUri.replaceAll(getParameterIdentifier(i+1), Uri.encode(paramsValue[i]));
	        }
        }
        return Uri.parse(mUri);
    }
    
    public Intent buildIntent(Context c, String MainValue) {
    	// This entry point never supplies parameter values, so only PARAM_0 is replaced.
    	return buildIntent(MainValue, null);
    }

    protected Intent buildIntent(String MainValue, String[] paramsValue) {
    	Intent i = new Intent();
        
        if (intentAction != null) {
        	i.setAction(intentAction);
        }
        if  (intentPackage != null) {
        	i.setPackage(intentPackage);
        }
    	i.setData(buildURI(MainValue, paramsValue));
    	
    	return i;
    }
    
}
