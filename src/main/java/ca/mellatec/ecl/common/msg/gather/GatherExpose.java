/*
 * Describes the response side of an ECL gather. The add methods and setResumptionToken fill in a
 * response for each OAI-PMH verb, and the getters read it back as strings, maps and vectors.
 * EclGatewayForOai uses those getters to rebuild an OAI-PMH document.
 */
package ca.mellatec.ecl.common.msg.gather;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Element;

/**
 * Response data of an ECL gather request, with optional resumption token.
 */
public interface GatherExpose {

  /**
   * EclGatewayForOai reads the ListSets children from this XML to copy set descriptions.
   */
  Element toXmlElement();

  void addGetRecordData(String identifier, String metadata, String datestamp, Vector setSpecs)
          throws GatherException;

  /**
   * Transfer information about the data provider
   */
  void addIdentifyData(String repositoryName,
                       URL baseUrl,
                       Date earliestDatestamp,
                       String protocolVersion,
                       String deletedRecord,
                       String granularity,
                       String[] adminEmails,
                       String compression,
                       String descriptions[])
          throws GatherException;

  void addIdentifyData(Hashtable identify) throws GatherException;

  void addListSetsData(String setSpec, String setName, String setDescription)
          throws GatherException;

  void addErrorData(String errorCode, String errorMessage);

  void addListIdentifiersData(String identifier, String datestamp, Vector setSpecs)
          throws GatherException;

  void addMetadataFormatData(String metadataPrefix, String schema,
                             String metadataNamespace) throws GatherException;

  void addListRecordsData(String identifier, String metadata, String datestamp, Vector setSpecs)
          throws GatherException;

  /**
   * Sets the resumption token of a response delivered in parts.
   */
  void setResumptionToken(String token,
                          String expirationDate,
                          int completeListSize,
                          int cursor);

  /**
   * EclGatewayForOai writes completeListSize and cursor only when this value is not null.
   */
  String getResumptionTokenExpirationDate();

  int getResumptionTokenCompleteListSize();

  int getResumptionTokenCursor();

  String getResumptionToken();

  String getErrorCode();

  String getErrorMessage();

  HashMap getIdentify();

  String getResponseDate();

  Vector getListSets();

  Vector getMetadataFormats();

  /**
   * EclGatewayForOai skips every empty map in this vector.
   */
  Vector getListIdentifiers();

  /**
   * EclGatewayForOai reads element 0 as a Vector of record maps.
   */
  Vector getListRecords();

  /**
   * A map with a header map and metadata text; EclGatewayForOai marks the record as deleted when
   * the metadata is absent.
   */
  HashMap getRecord();

}
