package com.salesforce.marketingcloud.storage;

/**
 * Encrypts what the storage writes; handed to the storage calls that read or write item data.
 */
public interface Crypto {
}
