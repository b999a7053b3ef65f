package com.lanviren.sdk;

/**
 * What every SDK event offers.
 */
interface LanvirenAPI
{
    int REST();
}
