/*
 * Plain public-field holder for one digital service's name, link, description, image and selector;
 * it has no logic.
 */
package com.pritetor.minutemanlibrarynetwork.ctobjects;

public class CTDigitalService {
    public String serviceName;
    public String serviceURL;
    public String serviceDescription;
    public String serviceImage;
    public String serviceSelector;
}
