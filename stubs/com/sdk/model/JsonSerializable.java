// Stand-in for the carrier one-login SDK's JsonSerializable (com.sdk.model), which no registry serves.
package com.sdk.model;

public interface JsonSerializable {
    String toJsonString();
}
