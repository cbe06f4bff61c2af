/*
 * Models the ASN.1 AlgorithmIdentifier sequence: an object identifier plus optional parameters
 * kept as an already-encoded object. Each constructor first declares the layout (algorithm
 * required with class 0 and type 6, parameters optional), then fills the values. equals matches
 * the OID, the parameter class and type, and the raw parameter bytes.
 */
package jp.co.beltelio.X209;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class AlgorithmIdentifier extends Sequence
{
	public ObjectID		algorithm;
	public EncodedObject	parameters;

	public AlgorithmIdentifier()
	{
		Require("algorithm", 0, 6);		// M, c/p 0, type 6(OID)
		Optional("parameters");		// O

		algorithm  = new ObjectID();
		parameters = new EncodedObject();
	}
	public AlgorithmIdentifier(int oids[])
	{
		Require("algorithm", 0, 6);		// M, c/p 0, type 6(OID)
		Optional("parameters");		// O

		algorithm = new ObjectID(oids);
		parameters = new EncodedObject();
	// The parameters are marked class 0, type 5 (the universal NULL tag) and enabled, so they are
	// encoded as NULL; any exception here is ignored.
	try {
		parameters.Class(0);
		parameters.Type(5);
		Enable("parameters"); } catch (Exception e ) {}
	}
	public AlgorithmIdentifier(int oids[], X209Object param )
	{
		Require("algorithm", 0, 6);		// M, c/p 0, type 6(OID)
		Optional("parameters");		// O
		algorithm = new ObjectID(oids);
		parameters = new EncodedObject();
		try{
		// param is stored and then reloaded, so parameters holds its encoded form whatever param's
		// class is. Enable runs only after Load succeeds, so on failure the field stays off and an
		// error is printed.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		param.Store(output);
		ByteArrayInputStream input = new ByteArrayInputStream( output.toByteArray() );
		parameters.Load(input);
		Enable("parameters");
		}catch( Exception e ){
			System.err.println("AlgorithmIdentifier: "+e+" in "+param);
		}
	}

	public String toString(){
		return algorithm.toString();
	}

	public boolean equals( AlgorithmIdentifier target ){
		
		// The cheap OID check comes first; the byte contents are compared last, with
		// MessageDigest.isEqual as an array equality test.
		if( !algorithm.equals( target.algorithm )){
			return false;
		}
		if( parameters.Class() != target.parameters.Class() ||
			parameters.Type() != target.parameters.Type() ){
			return false;
		}

		byte[] me = parameters.getBytes();
		byte[] it = target.parameters.getBytes();
		if( !MessageDigest.isEqual( me, it )){
			return false;
		}
		return true;
	}
	/**
	 * Routes AlgorithmIdentifier arguments to the typed overload; other types fall back to Object
	 * identity.
	 */
	public boolean equals( Object target ){
		if( target instanceof AlgorithmIdentifier ){
			return equals( (AlgorithmIdentifier) target );
		}
		return super.equals( target );
	}
}
