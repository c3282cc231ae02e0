/*
 * Supplies a logger factory whose getLogger returns the shared no-op logger for every name. The
 * byte-array constructor treats its input as DER: it reads an X.509 certificate, then walks an
 * optional sequence that follows it. Each element's shape is checked without storing anything, so
 * the parse acts only as validation, and malformed input throws. The static add builds RSA-OAEP
 * parameters around a given digest identifier and encodes them. If that succeeds, it maps the
 * identifier to a new factory.
 */
package org.slf4j.helpers;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import kotlin.ResultKt;

import okhttp3.HttpUrl$$ExternalSyntheticBUOutline0;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UniversalType;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public final class NOPLoggerFactory implements ILoggerFactory {
   // Parses a certificate followed by an optional sequence of extra entries
   public NOPLoggerFactory(byte[] bytes) throws IOException {
      ASN1InputStream stream = new ASN1InputStream(bytes);
      // The first object must encode a certificate, or X509CertificateHolder throws.
      new X509CertificateHolder(stream.readObject().getEncoded());
      ASN1Object extra = stream.readObject();
      // readObject returns null at end of input, so a certificate with nothing after it is
      // accepted.
      if (extra != null) {
         Enumeration objects = ASN1Sequence.getInstance(extra.getEncoded()).getObjects();
         while (objects.hasMoreElements()) {
            ASN1Encodable encodable = (ASN1Encodable) objects.nextElement();
            if (encodable instanceof ASN1Sequence) {
               ASN1Sequence.getInstance(encodable);
               continue;
            }
            if (encodable instanceof DLTaggedObject) {
               DLTaggedObject taggedObject = (DLTaggedObject) encodable;
               ResultKt.checkTagClass(taggedObject);
               ASN1UniversalType type = ASN1Sequence.TYPE;
               // Tagged entries are read as implicitly tagged sequences (explicit false), and
               // checkedCast throws if the base object is not a sequence.
               ASN1Primitive baseUniversal = taggedObject.getBaseUniversal(false, type);
               type.checkedCast(baseUniversal);
               ASN1Sequence sequence = (ASN1Sequence) baseUniversal;
               continue;
            }
            // Elements of any other type are passed over without error.
            if (encodable instanceof DERUTF8String) {
               ((DERUTF8String) encodable).getString();
            }
         }
      }
   }

   public static void add(HashMap map, ASN1ObjectIdentifier identifier) {
      try {
         DERNull derNull = DERNull.INSTANCE;
         // The digest gets explicit NULL parameters; MGF1 reuses that same digest, and pSource
         // keeps its default.
         AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier(identifier, derNull);
         ASN1ObjectIdentifier mgf1Identifier = PKCSObjectIdentifiers.id_mgf1;
         AlgorithmIdentifier maskGenAlgorithm = new AlgorithmIdentifier(mgf1Identifier, hashAlgorithm);
         Object defaultHashAlgorithm = RSAESOAEPparams.DEFAULT_HASH_ALGORITHM;
         AlgorithmIdentifier pSourceAlgorithm = RSAESOAEPparams.DEFAULT_P_SOURCE_ALGORITHM;
         RSAESOAEPparams params = new RSAESOAEPparams();
         params.hashAlgorithm = hashAlgorithm;
         params.maskGenAlgorithm = maskGenAlgorithm;
         params.pSourceAlgorithm = pSourceAlgorithm;
         // Encoding happens before insertion, so a failure leaves the map unchanged.
         params.getEncoded$1();
         map.put(identifier, new NOPLoggerFactory());
      } catch (Exception e) {
         HttpUrl$$ExternalSyntheticBUOutline0.m(e);
      }
   }

   @Override
   public Logger getLogger(String s) {
      // The name is ignored, and every caller shares one instance.
      return NOPLogger.NOP_LOGGER;
   }

   public NOPLoggerFactory() {
   }
}
