/*
 * Plain holder for a byte array, its filled length and a read position, all public.
 */
package com.norraVik.net;

class ChunkBuffer
{
    public int length   = 0;
    public int position = 0;
    public byte[] data  = null;
}
