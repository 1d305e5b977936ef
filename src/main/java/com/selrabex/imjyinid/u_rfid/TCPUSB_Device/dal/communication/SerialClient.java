/*
 * Connects to a serial port through the gnu.io API using a "name:baud" string, sends raw bytes or
 * packed messages, and copies incoming bytes into the inherited ring buffer on a pooled background
 * thread. open sets keepRecived, then starts receiving and processing. close clears that flag and
 * wakes waiters on lockRingBuffer. The socket and device-name open overloads are not supported
 * here and return false.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device.dal.communication;

import com.selrabex.imjyinid.u_rfid.TCPUSB_Device.protocol.px.Message;
import com.selrabex.imjyinid.u_rfid.TCPUSB_Device.utils.ThreadPoolUtils;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;

public class SerialClient extends CommunicationInterface implements SerialPortEventListener {
    InputStream inputStream;
    OutputStream outputStream;
    /**
     * Static, so every instance shares it and each open overwrites it.
     */
    static CommPortIdentifier portId;
    static Enumeration portList;
    String _PortName = "";
    int _BaudRate = 115200;
    boolean _isOpen = false;
    SerialPort serialPort;

    @Override
    public void serialEvent(SerialPortEvent serialPortEvent) {
        // Incoming data is read by the polling loop in startReceive, not here; the event type is
        // read and discarded.
        serialPortEvent.getEventType();
    }

    @Override
    public boolean open(String device_name, int port, int timeout) {
        return false;
    }


    /**
     * 连接串口，
     *
     * @param param 串口名称:波特率, 例如 COM1:115200
     * @return 是否打开成功
     */
    @Override
    public boolean open(String param) {
        try {

            // "COM1:115200" gives two parts; "COM1" alone gives one and fails.
            String[] sArr = param.split(":");
            if (sArr.length != 2) {
                return false;
            }
            _PortName = sArr[0];
            // A non-numeric baud throws, and the catch below closes the port.
            _BaudRate = Integer.parseInt(sArr[1]);
            portId = CommPortIdentifier.getPortIdentifier(_PortName);
            // Fails with an exception if another owner holds the port past the 2000 ms timeout.
            serialPort = (SerialPort) portId.open("myCOM", 2000);
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            serialPort.addEventListener(this);
            serialPort.notifyOnDataAvailable(true);
            //设置串口参数
            serialPort.setSerialPortParams(_BaudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            // Must be set before startReceive, or the loop exits at once.
            keepRecived = true;
            startReceive();
            startProcess();
            return true;
        } catch (Exception e) {
            // Releases a partially opened port.
            close();
        }
        return false;
    }

    @Override
    public boolean open(String device_name, int port) {
        return false;
    }

    @Override
    public boolean open(Socket sConn) {
        return false;
    }

    @Override
    public void close() {
        try {
            // Cleared first so the receive loop stops at its next check.
            keepRecived = false;
            _isOpen = false;
            if (serialPort != null) {
                serialPort.close();
                inputStream = null;
                outputStream = null;
                serialPort = null;
            }
            // Wakes a receiver blocked waiting for ring buffer space so it can see the cleared
            // flag.
            synchronized (lockRingBuffer) {
                lockRingBuffer.notifyAll();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public void send(byte[] bytes) {
        // Keeps concurrent sends from interleaving their bytes on the port.
        synchronized (this) {
            try {
                outputStream.write(bytes);
            } catch (Exception e) {
                // Also fires when not open, since outputStream is then null.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void send(Message msg) {
        try {
            // RS-485 fields are set before pack() so the packed bytes include them.
            if (isRs485) {
                msg.msgType.mt_13 = "1";
                msg.rs485Address = getRs485Address();
            }
            msg.pack();
            send(msg.toBytes(isRs485));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public int receive(byte[] bytes) {
        // Incoming data goes to the ring buffer instead, so this always returns 0.
        return 0;
    }

    @Override
    public boolean setBufferSize(int size) {
        return false;
    }

    public void startReceive() {
        ThreadPoolUtils.run(new Runnable() {
            @Override
            public void run() {
                while (keepRecived) {
                    try {
                        int count = inputStream.available();
                        if (count <= 0) {
                            // Polls every 100 ms while no bytes are waiting.
                            Thread.sleep(100);
                        }
                        if (count > 0) {
                            int len = inputStream.read(rcvBuff, 0, rcvBuff.length);
                            synchronized (lockRingBuffer) {
                                // wait while the ring buffer would exceed 1 MB
                                while ((ringBuffer.getDataCount() + len) > 1048576) {
                                    // Waits at most 10 s per round, then re-checks. Example: with
                                    // 1048000 bytes held and len 1000, the total of 1049000
                                    // exceeds 1048576, so it waits.
                                    lockRingBuffer.wait(10000);
                                }
                                ringBuffer.WriteBuffer(rcvBuff, 0, len);
                                // Wakes one thread waiting on the lock, such as the processing
                                // side.
                                lockRingBuffer.notify();
                            }
                        }
                    } catch (Exception ex) {
                        try {
                            // Any read error backs off for 10 s before the flag is checked again.
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        });
    }

}
