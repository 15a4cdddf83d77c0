package com.syladex.fc.proto_java;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.Collections;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class SyladexSync {
    private SyladexSync()
    {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry)
    {
    }

    /**
     * Protobuf type {@code Synchronization}
     */
    public static final class Synchronization
    extends GeneratedMessageLite<Synchronization, Synchronization.Builder>
    implements SynchronizationOrBuilder
    {
        /**
         * <code>repeated .Device devices = 1;</code>
         */
        public static final int DEVICES_FIELD_NUMBER = 1;
        /**
         * <code>int32 version = 3;</code>
         */
        public static final int VERSION_FIELD_NUMBER = 3;
        public static final int LOG_FIELD_NUMBER = 2;
        private static final Synchronization DEFAULT_INSTANCE;
        private static volatile Parser<Synchronization> PARSER;
        private Internal.ProtobufList<com.syladex.fc.proto_java.SyladexSync.Device> devices_;
        private Internal.ProtobufList<com.syladex.fc.proto_java.SyladexSync.Log> log_;
        private int version_;

        private Synchronization()
        {
            devices_ = emptyProtobufList();
            log_ = emptyProtobufList();
        }

        /**
         * <code>repeated .Device devices = 1;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
        public List<com.syladex.fc.proto_java.SyladexSync.Device> getDevicesList()
        {
            return this.devices_;
        }

        /**
         * <code>repeated .Device devices = 1;</code>
         */
        public List<? extends com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder> getDevicesOrBuilderList()
        {
            return this.devices_;
        }

        /**
         * <code>repeated .Device devices = 1;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
        public int getDevicesCount()
        {
            return this.devices_.size();
        }

        /**
         * <code>repeated .Device devices = 1;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
        public com.syladex.fc.proto_java.SyladexSync.Device getDevices(int index)
        {
            return this.devices_.get(index);
        }

        /**
         * <code>repeated .Device devices = 1;</code>
         */
        public com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder getDevicesOrBuilder(int index)
        {
            return this.devices_.get(index);
        }

        private void ensureDevicesIsMutable()
        {
            Internal.ProtobufList<com.syladex.fc.proto_java.SyladexSync.Device> internal = this.devices_;
            if (!internal.isModifiable()) {
                this.devices_ = GeneratedMessageLite.mutableCopy(internal);
            }
        }

        private void setDevices(int index, com.syladex.fc.proto_java.SyladexSync.Device value)
        {
            value.getClass();
            ensureDevicesIsMutable();
            this.devices_.set(index, value);
        }

        private void addDevices(com.syladex.fc.proto_java.SyladexSync.Device value)
        {
            value.getClass();
            ensureDevicesIsMutable();
            this.devices_.add(value);
        }

        private void addDevices(int index, com.syladex.fc.proto_java.SyladexSync.Device value)
        {
            value.getClass();
            ensureDevicesIsMutable();
            this.devices_.add(index, value);
        }

        private void addAllDevices(Iterable<? extends com.syladex.fc.proto_java.SyladexSync.Device> values)
        {
            ensureDevicesIsMutable();
            AbstractMessageLite.addAll(values, this.devices_);
        }

        private void clearDevices()
        {
            this.devices_ = emptyProtobufList();
        }

        private void removeDevices(int index)
        {
            ensureDevicesIsMutable();
            this.devices_.remove(index);
        }

        /**
         * <code>repeated .Log log = 2;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
        public List<com.syladex.fc.proto_java.SyladexSync.Log> getLogList()
        {
            return this.log_;
        }

        /**
         * <code>repeated .Log log = 2;</code>
         */
        public List<? extends com.syladex.fc.proto_java.SyladexSync.LogOrBuilder> getLogOrBuilderList()
        {
            return this.log_;
        }

        /**
         * <code>repeated .Log log = 2;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
        public int getLogCount()
        {
            return this.log_.size();
        }

        /**
         * <code>repeated .Log log = 2;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
        public com.syladex.fc.proto_java.SyladexSync.Log getLog(int index)
        {
            return this.log_.get(index);
        }

        /**
         * <code>repeated .Log log = 2;</code>
         */
        public com.syladex.fc.proto_java.SyladexSync.LogOrBuilder getLogOrBuilder(int index)
        {
            return this.log_.get(index);
        }

        private void ensureLogIsMutable()
        {
            Internal.ProtobufList<com.syladex.fc.proto_java.SyladexSync.Log> internal = this.log_;
            if (!internal.isModifiable()) {
                this.log_ = GeneratedMessageLite.mutableCopy(internal);
            }
        }

        private void setLog(int index, com.syladex.fc.proto_java.SyladexSync.Log value)
        {
            value.getClass();
            ensureLogIsMutable();
            this.log_.set(index, value);
        }

        private void addLog(com.syladex.fc.proto_java.SyladexSync.Log value)
        {
            value.getClass();
            ensureLogIsMutable();
            this.log_.add(value);
        }

        private void addLog(int index, com.syladex.fc.proto_java.SyladexSync.Log value)
        {
            value.getClass();
            ensureLogIsMutable();
            this.log_.add(index, value);
        }

        private void addAllLog(Iterable<? extends com.syladex.fc.proto_java.SyladexSync.Log> values)
        {
            ensureLogIsMutable();
            AbstractMessageLite.addAll(values, this.log_);
        }

        private void clearLog()
        {
            this.log_ = emptyProtobufList();
        }

        private void removeLog(int index)
        {
            ensureLogIsMutable();
            this.log_.remove(index);
        }

        /**
         * <code>int32 version = 3;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
        public int getVersion()
        {
            return this.version_;
        }

        private void setVersion(int value)
        {
            this.version_ = value;
        }

        private void clearVersion()
        {
            this.version_ = 0;
        }

        // Static accessors through which the Builder mutates its instance.
        public static void appendDevices(Synchronization synchronization, Iterable<? extends Device> values)
        {
            synchronization.addAllDevices(values);
        }

        public static void appendLogs(Synchronization synchronization, Iterable<? extends Log> values)
        {
            synchronization.addAllLog(values);
        }

        public static void insertDevice(Synchronization synchronization, int index, Device value)
        {
            synchronization.addDevices(index, value);
        }

        public static void pushDevice(Synchronization synchronization, Device value)
        {
            synchronization.addDevices(value);
        }

        public static void insertLog(Synchronization synchronization, int index, Log value)
        {
            synchronization.addLog(index, value);
        }

        public static void pushLog(Synchronization synchronization, Log value)
        {
            synchronization.addLog(value);
        }

        public static void clearDeviceList(Synchronization synchronization)
        {
            synchronization.clearDevices();
        }

        public static void clearLogList(Synchronization synchronization)
        {
            synchronization.clearLog();
        }

        public static void clearVersionField(Synchronization synchronization)
        {
            synchronization.clearVersion();
        }

        public static void removeDeviceAt(Synchronization synchronization, int index)
        {
            synchronization.removeDevices(index);
        }

        public static void removeLogAt(Synchronization synchronization, int index)
        {
            synchronization.removeLog(index);
        }

        public static void replaceDevice(Synchronization synchronization, int index, Device value)
        {
            synchronization.setDevices(index, value);
        }

        public static void replaceLog(Synchronization synchronization, int index, Log value)
        {
            synchronization.setLog(index, value);
        }

        public static void setVersionValue(Synchronization synchronization, int value)
        {
            synchronization.setVersion(value);
        }

        public static Synchronization defaultInstanceForBuilder()
        {
            return DEFAULT_INSTANCE;
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(ByteBuffer data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(ByteString data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(byte[] data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(InputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseDelimitedFrom(InputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(CodedInputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization.Builder newBuilder()
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization.Builder)DEFAULT_INSTANCE.createBuilder();
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization.Builder newBuilder(com.syladex.fc.proto_java.SyladexSync.Synchronization prototype)
        {
            return (com.syladex.fc.proto_java.SyladexSync.Synchronization.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Synchronization getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Parser<com.syladex.fc.proto_java.SyladexSync.Synchronization> parser()
        {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1)
        {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new com.syladex.fc.proto_java.SyladexSync.Synchronization();
                case NEW_BUILDER:
                    return new com.syladex.fc.proto_java.SyladexSync.Synchronization.Builder(0);
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = {"devices_", com.syladex.fc.proto_java.SyladexSync.Device.class, "log_", com.syladex.fc.proto_java.SyladexSync.Log.class, "version_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0002\u0000\u0001\u001b\u0002\u001b\u0003\u0004", objects);
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<com.syladex.fc.proto_java.SyladexSync.Synchronization> parser = PARSER;
                    if (parser == null) {
                        synchronized (com.syladex.fc.proto_java.SyladexSync.Synchronization.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Synchronization>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
            }
            throw new UnsupportedOperationException();
        }

        static {
            com.syladex.fc.proto_java.SyladexSync.Synchronization defaultInstance = new com.syladex.fc.proto_java.SyladexSync.Synchronization();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(com.syladex.fc.proto_java.SyladexSync.Synchronization.class, defaultInstance);
        }

        /**
         * Protobuf type {@code Synchronization}
         */
        public static final class Builder
        extends GeneratedMessageLite.Builder<com.syladex.fc.proto_java.SyladexSync.Synchronization, com.syladex.fc.proto_java.SyladexSync.Synchronization.Builder>
        implements com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
        {
            private Builder()
            {
                super(com.syladex.fc.proto_java.SyladexSync.Synchronization.defaultInstanceForBuilder());
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
            public List<com.syladex.fc.proto_java.SyladexSync.Device> getDevicesList()
            {
                return Collections.unmodifiableList(((com.syladex.fc.proto_java.SyladexSync.Synchronization)this.instance).getDevicesList());
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
            public int getDevicesCount()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Synchronization)this.instance).getDevicesCount();
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
            public com.syladex.fc.proto_java.SyladexSync.Device getDevices(int index)
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Synchronization)this.instance).getDevices(index);
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder setDevices(int index, com.syladex.fc.proto_java.SyladexSync.Device value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.replaceDevice(this.instance, index, value);
                return this;
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder setDevices(int index, com.syladex.fc.proto_java.SyladexSync.Device.Builder builderForValue)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.replaceDevice(this.instance, index, (com.syladex.fc.proto_java.SyladexSync.Device)builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder addDevices(com.syladex.fc.proto_java.SyladexSync.Device value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.pushDevice(this.instance, value);
                return this;
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder addDevices(int index, com.syladex.fc.proto_java.SyladexSync.Device value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.insertDevice(this.instance, index, value);
                return this;
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder addDevices(com.syladex.fc.proto_java.SyladexSync.Device.Builder builderForValue)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.pushDevice(this.instance, (com.syladex.fc.proto_java.SyladexSync.Device)builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder addDevices(int index, com.syladex.fc.proto_java.SyladexSync.Device.Builder builderForValue)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.insertDevice(this.instance, index, (com.syladex.fc.proto_java.SyladexSync.Device)builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder addAllDevices(Iterable<? extends com.syladex.fc.proto_java.SyladexSync.Device> values)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.appendDevices(this.instance, values);
                return this;
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder clearDevices()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.clearDeviceList(this.instance);
                return this;
            }

            /**
             * <code>repeated .Device devices = 1;</code>
             */
            public Builder removeDevices(int index)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.removeDeviceAt(this.instance, index);
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
            public List<com.syladex.fc.proto_java.SyladexSync.Log> getLogList()
            {
                return Collections.unmodifiableList(((com.syladex.fc.proto_java.SyladexSync.Synchronization)this.instance).getLogList());
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
            public int getLogCount()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Synchronization)this.instance).getLogCount();
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
            public com.syladex.fc.proto_java.SyladexSync.Log getLog(int index)
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Synchronization)this.instance).getLog(index);
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder setLog(int index, com.syladex.fc.proto_java.SyladexSync.Log value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.replaceLog(this.instance, index, value);
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder setLog(int index, com.syladex.fc.proto_java.SyladexSync.Log.Builder builderForValue)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.replaceLog(this.instance, index, (com.syladex.fc.proto_java.SyladexSync.Log)builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder addLog(com.syladex.fc.proto_java.SyladexSync.Log value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.pushLog(this.instance, value);
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder addLog(int index, com.syladex.fc.proto_java.SyladexSync.Log value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.insertLog(this.instance, index, value);
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder addLog(com.syladex.fc.proto_java.SyladexSync.Log.Builder builderForValue)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.pushLog(this.instance, (com.syladex.fc.proto_java.SyladexSync.Log)builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder addLog(int index, com.syladex.fc.proto_java.SyladexSync.Log.Builder builderForValue)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.insertLog(this.instance, index, (com.syladex.fc.proto_java.SyladexSync.Log)builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder addAllLog(Iterable<? extends com.syladex.fc.proto_java.SyladexSync.Log> values)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.appendLogs(this.instance, values);
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder clearLog()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.clearLogList(this.instance);
                return this;
            }

            /**
             * <code>repeated .Log log = 2;</code>
             */
            public Builder removeLog(int index)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.removeLogAt(this.instance, index);
                return this;
            }

            /**
             * <code>int32 version = 3;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.SynchronizationOrBuilder
            public int getVersion()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Synchronization)this.instance).getVersion();
            }

            /**
             * <code>int32 version = 3;</code>
             */
            public Builder setVersion(int value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.setVersionValue(this.instance, value);
                return this;
            }

            /**
             * <code>int32 version = 3;</code>
             */
            public Builder clearVersion()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Synchronization.clearVersionField(this.instance);
                return this;
            }

            public Builder(int unused)
            {
                this();
            }
        }

    }

    public static interface SynchronizationOrBuilder extends MessageLiteOrBuilder
    {
        List<com.syladex.fc.proto_java.SyladexSync.Device> getDevicesList();

        int getDevicesCount();

        com.syladex.fc.proto_java.SyladexSync.Device getDevices(int i);

        List<com.syladex.fc.proto_java.SyladexSync.Log> getLogList();

        int getLogCount();

        com.syladex.fc.proto_java.SyladexSync.Log getLog(int i);

        int getVersion();

        @Override
        boolean isInitialized();

        @Override
        MessageLite getDefaultInstanceForType();
    }

    /**
     * Protobuf type {@code Log}
     */
    public static final class Log extends GeneratedMessageLite<Log, Log.Builder> implements LogOrBuilder
    {
        private static final Log DEFAULT_INSTANCE;
        private static volatile Parser<Log> PARSER;
        /**
         * <code>string deviceId = 1;</code>
         */
        public static final int DEVICEID_FIELD_NUMBER = 1;
        private String deviceId_;
        /**
         * <code>int64 deviceIndex = 2;</code>
         */
        public static final int DEVICEINDEX_FIELD_NUMBER = 2;
        private long deviceIndex_;
        /**
         * <code>int64 lastSyncDate = 3;</code>
         */
        public static final int LASTSYNCDATE_FIELD_NUMBER = 3;
        private long lastSyncDate_;
        /**
         * <code>int32 logVersion = 4;</code>
         */
        public static final int LOGVERSION_FIELD_NUMBER = 4;
        private int logVersion_;

        /**
         * Protobuf type {@code Log}
         */
        public static final class Builder
        extends GeneratedMessageLite.Builder<com.syladex.fc.proto_java.SyladexSync.Log, com.syladex.fc.proto_java.SyladexSync.Log.Builder>
        implements com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
        {
            private Builder()
            {
                super(com.syladex.fc.proto_java.SyladexSync.Log.defaultInstanceForBuilder());
            }

            /**
             * <code>string deviceId = 1;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
            public String getDeviceId()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Log)this.instance).getDeviceId();
            }

            /**
             * <code>string deviceId = 1;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
            public ByteString getDeviceIdBytes()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Log)this.instance).getDeviceIdBytes();
            }

            /**
             * <code>string deviceId = 1;</code>
             */
            public Builder setDeviceId(String value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.assignDeviceId(this.instance, value);
                return this;
            }

            /**
             * <code>string deviceId = 1;</code>
             */
            public Builder setDeviceIdBytes(ByteString value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.assignDeviceIdBytes(this.instance, value);
                return this;
            }

            /**
             * <code>string deviceId = 1;</code>
             */
            public Builder clearDeviceId()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.resetDeviceId(this.instance);
                return this;
            }

            /**
             * <code>int64 deviceIndex = 2;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
            public long getDeviceIndex()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Log)this.instance).getDeviceIndex();
            }

            /**
             * <code>int64 deviceIndex = 2;</code>
             */
            public Builder setDeviceIndex(long value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.assignDeviceIndex(this.instance, value);
                return this;
            }

            /**
             * <code>int64 deviceIndex = 2;</code>
             */
            public Builder clearDeviceIndex()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.resetDeviceIndex(this.instance);
                return this;
            }

            /**
             * <code>int64 lastSyncDate = 3;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
            public long getLastSyncDate()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Log)this.instance).getLastSyncDate();
            }

            /**
             * <code>int64 lastSyncDate = 3;</code>
             */
            public Builder setLastSyncDate(long value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.assignLastSyncDate(this.instance, value);
                return this;
            }

            /**
             * <code>int64 lastSyncDate = 3;</code>
             */
            public Builder clearLastSyncDate()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.resetLastSyncDate(this.instance);
                return this;
            }

            /**
             * <code>int32 logVersion = 4;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
            public int getLogVersion()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Log)this.instance).getLogVersion();
            }

            /**
             * <code>int32 logVersion = 4;</code>
             */
            public Builder setLogVersion(int value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.assignLogVersion(value, this.instance);
                return this;
            }

            /**
             * <code>int32 logVersion = 4;</code>
             */
            public Builder clearLogVersion()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Log.resetLogVersion(this.instance);
                return this;
            }

            public Builder(int unused)
            {
                this();
            }
        }

        private Log()
        {
            this.deviceId_ = "";
        }

        /**
         * <code>string deviceId = 1;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
        public String getDeviceId()
        {
            return this.deviceId_;
        }

        /**
         * <code>string deviceId = 1;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
        public ByteString getDeviceIdBytes()
        {
            return ByteString.copyFromUtf8(this.deviceId_);
        }

        private void setDeviceId(String value)
        {
            value.getClass();
            this.deviceId_ = value;
        }

        private void clearDeviceId()
        {
            this.deviceId_ = getDefaultInstance().getDeviceId();
        }

        private void setDeviceIdBytes(ByteString value)
        {
            com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
            this.deviceId_ = value.toStringUtf8();
        }

        /**
         * <code>int64 deviceIndex = 2;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
        public long getDeviceIndex()
        {
            return this.deviceIndex_;
        }

        private void setDeviceIndex(long value)
        {
            this.deviceIndex_ = value;
        }

        private void clearDeviceIndex()
        {
            this.deviceIndex_ = 0;
        }

        /**
         * <code>int64 lastSyncDate = 3;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
        public long getLastSyncDate()
        {
            return this.lastSyncDate_;
        }

        private void setLastSyncDate(long value)
        {
            this.lastSyncDate_ = value;
        }

        private void clearLastSyncDate()
        {
            this.lastSyncDate_ = 0;
        }

        /**
         * <code>int32 logVersion = 4;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.LogOrBuilder
        public int getLogVersion()
        {
            return this.logVersion_;
        }

        private void setLogVersion(int value)
        {
            this.logVersion_ = value;
        }

        private void clearLogVersion()
        {
            this.logVersion_ = 0;
        }

        // Static accessors through which the Builder mutates its instance.
        public static void resetDeviceId(Log log)
        {
            log.clearDeviceId();
        }

        public static void resetDeviceIndex(Log log)
        {
            log.clearDeviceIndex();
        }

        public static void resetLastSyncDate(Log log)
        {
            log.clearLastSyncDate();
        }

        public static void resetLogVersion(Log log)
        {
            log.clearLogVersion();
        }

        public static void assignDeviceId(Log log, String value)
        {
            log.setDeviceId(value);
        }

        public static void assignDeviceIdBytes(Log log, ByteString value)
        {
            log.setDeviceIdBytes(value);
        }

        public static void assignDeviceIndex(Log log, long value)
        {
            log.setDeviceIndex(value);
        }

        public static void assignLastSyncDate(Log log, long value)
        {
            log.setLastSyncDate(value);
        }

        public static void assignLogVersion(int value, Log log)
        {
            log.setLogVersion(value);
        }

        public static Log defaultInstanceForBuilder()
        {
            return DEFAULT_INSTANCE;
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(ByteBuffer data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(ByteString data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(byte[] data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(InputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseDelimitedFrom(InputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(CodedInputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log.Builder newBuilder()
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log.Builder)DEFAULT_INSTANCE.createBuilder();
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log.Builder newBuilder(com.syladex.fc.proto_java.SyladexSync.Log prototype)
        {
            return (com.syladex.fc.proto_java.SyladexSync.Log.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Log getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Parser<com.syladex.fc.proto_java.SyladexSync.Log> parser()
        {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1)
        {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new com.syladex.fc.proto_java.SyladexSync.Log();
                case NEW_BUILDER:
                    return new com.syladex.fc.proto_java.SyladexSync.Log.Builder(0);
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = {"deviceId_", "deviceIndex_", "lastSyncDate_", "logVersion_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002\u0002\u0003\u0002\u0004\u0004", objects);
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<com.syladex.fc.proto_java.SyladexSync.Log> parser = PARSER;
                    if (parser == null) {
                        synchronized (com.syladex.fc.proto_java.SyladexSync.Log.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Log>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
            }
            throw new UnsupportedOperationException();
        }

        static {
            com.syladex.fc.proto_java.SyladexSync.Log defaultInstance = new com.syladex.fc.proto_java.SyladexSync.Log();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(com.syladex.fc.proto_java.SyladexSync.Log.class, defaultInstance);
        }

    }

    public static interface LogOrBuilder extends MessageLiteOrBuilder
    {
        String getDeviceId();

        ByteString getDeviceIdBytes();

        long getDeviceIndex();

        long getLastSyncDate();

        int getLogVersion();

        @Override
        boolean isInitialized();

        @Override
        MessageLite getDefaultInstanceForType();
    }

    /**
     * Protobuf type {@code Device}
     */
    public static final class Device extends GeneratedMessageLite<Device, Device.Builder> implements DeviceOrBuilder
    {
        private static final Device DEFAULT_INSTANCE;
        private static volatile Parser<Device> PARSER;
        /**
         * <code>string id = 1;</code>
         */
        public static final int ID_FIELD_NUMBER = 1;
        private String id_;
        /**
         * <code>string name = 2;</code>
         */
        public static final int NAME_FIELD_NUMBER = 2;
        private String name_;
        /**
         * <code>int32 status = 3;</code>
         */
        public static final int STATUS_FIELD_NUMBER = 3;
        private int status_;
        /**
         * <code>int64 registrationDate = 4;</code>
         */
        public static final int REGISTRATIONDATE_FIELD_NUMBER = 4;
        private long registrationDate_;
        /**
         * <code>int64 lastUpdateDate = 5;</code>
         */
        public static final int LASTUPDATEDATE_FIELD_NUMBER = 5;
        private long lastUpdateDate_;

        /**
         * Protobuf type {@code Device}
         */
        public static final class Builder
        extends GeneratedMessageLite.Builder<com.syladex.fc.proto_java.SyladexSync.Device, com.syladex.fc.proto_java.SyladexSync.Device.Builder>
        implements com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
        {
            private Builder()
            {
                super(com.syladex.fc.proto_java.SyladexSync.Device.defaultInstanceForBuilder());
            }

            /**
             * <code>string id = 1;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
            public String getId()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Device)this.instance).getId();
            }

            /**
             * <code>string id = 1;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
            public ByteString getIdBytes()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Device)this.instance).getIdBytes();
            }

            /**
             * <code>string id = 1;</code>
             */
            public Builder setId(String value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.assignId(this.instance, value);
                return this;
            }

            /**
             * <code>string id = 1;</code>
             */
            public Builder setIdBytes(ByteString value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.assignIdBytes(this.instance, value);
                return this;
            }

            /**
             * <code>string id = 1;</code>
             */
            public Builder clearId()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.resetId(this.instance);
                return this;
            }

            /**
             * <code>string name = 2;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
            public String getName()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Device)this.instance).getName();
            }

            /**
             * <code>string name = 2;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
            public ByteString getNameBytes()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Device)this.instance).getNameBytes();
            }

            /**
             * <code>string name = 2;</code>
             */
            public Builder setName(String value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.assignName(this.instance, value);
                return this;
            }

            /**
             * <code>string name = 2;</code>
             */
            public Builder setNameBytes(ByteString value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.assignNameBytes(this.instance, value);
                return this;
            }

            /**
             * <code>string name = 2;</code>
             */
            public Builder clearName()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.resetName(this.instance);
                return this;
            }

            /**
             * <code>int32 status = 3;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
            public int getStatus()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Device)this.instance).getStatus();
            }

            /**
             * <code>int32 status = 3;</code>
             */
            public Builder setStatus(int value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.assignStatus(value, this.instance);
                return this;
            }

            /**
             * <code>int32 status = 3;</code>
             */
            public Builder clearStatus()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.resetStatus(this.instance);
                return this;
            }

            /**
             * <code>int64 registrationDate = 4;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
            public long getRegistrationDate()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Device)this.instance).getRegistrationDate();
            }

            /**
             * <code>int64 registrationDate = 4;</code>
             */
            public Builder setRegistrationDate(long value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.assignRegistrationDate(this.instance, value);
                return this;
            }

            /**
             * <code>int64 registrationDate = 4;</code>
             */
            public Builder clearRegistrationDate()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.resetRegistrationDate(this.instance);
                return this;
            }

            /**
             * <code>int64 lastUpdateDate = 5;</code>
             */
            @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
            public long getLastUpdateDate()
            {
                return ((com.syladex.fc.proto_java.SyladexSync.Device)this.instance).getLastUpdateDate();
            }

            /**
             * <code>int64 lastUpdateDate = 5;</code>
             */
            public Builder setLastUpdateDate(long value)
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.assignLastUpdateDate(this.instance, value);
                return this;
            }

            /**
             * <code>int64 lastUpdateDate = 5;</code>
             */
            public Builder clearLastUpdateDate()
            {
                copyOnWrite();
                com.syladex.fc.proto_java.SyladexSync.Device.resetLastUpdateDate(this.instance);
                return this;
            }

            public Builder(int unused)
            {
                this();
            }
        }

        private Device()
        {
            this.id_ = "";
            this.name_ = "";
        }

        /**
         * <code>string id = 1;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
        public String getId()
        {
            return this.id_;
        }

        /**
         * <code>string id = 1;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
        public ByteString getIdBytes()
        {
            return ByteString.copyFromUtf8(this.id_);
        }

        private void setId(String value)
        {
            value.getClass();
            this.id_ = value;
        }

        private void clearId()
        {
            this.id_ = getDefaultInstance().getId();
        }

        private void setIdBytes(ByteString value)
        {
            com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
            this.id_ = value.toStringUtf8();
        }

        /**
         * <code>string name = 2;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
        public String getName()
        {
            return this.name_;
        }

        /**
         * <code>string name = 2;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
        public ByteString getNameBytes()
        {
            return ByteString.copyFromUtf8(this.name_);
        }

        private void setName(String value)
        {
            value.getClass();
            this.name_ = value;
        }

        private void clearName()
        {
            this.name_ = getDefaultInstance().getName();
        }

        private void setNameBytes(ByteString value)
        {
            com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
            this.name_ = value.toStringUtf8();
        }

        /**
         * <code>int32 status = 3;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
        public int getStatus()
        {
            return this.status_;
        }

        private void setStatus(int value)
        {
            this.status_ = value;
        }

        private void clearStatus()
        {
            this.status_ = 0;
        }

        /**
         * <code>int64 registrationDate = 4;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
        public long getRegistrationDate()
        {
            return this.registrationDate_;
        }

        private void setRegistrationDate(long value)
        {
            this.registrationDate_ = value;
        }

        private void clearRegistrationDate()
        {
            this.registrationDate_ = 0;
        }

        /**
         * <code>int64 lastUpdateDate = 5;</code>
         */
        @Override // com.syladex.fc.proto_java.SyladexSync.DeviceOrBuilder
        public long getLastUpdateDate()
        {
            return this.lastUpdateDate_;
        }

        private void setLastUpdateDate(long value)
        {
            this.lastUpdateDate_ = value;
        }

        private void clearLastUpdateDate()
        {
            this.lastUpdateDate_ = 0;
        }

        // Static accessors through which the Builder mutates its instance.
        public static void resetId(Device device)
        {
            device.clearId();
        }

        public static void resetLastUpdateDate(Device device)
        {
            device.clearLastUpdateDate();
        }

        public static void resetName(Device device)
        {
            device.clearName();
        }

        public static void resetRegistrationDate(Device device)
        {
            device.clearRegistrationDate();
        }

        public static void resetStatus(Device device)
        {
            device.clearStatus();
        }

        public static void assignId(Device device, String value)
        {
            device.setId(value);
        }

        public static void assignIdBytes(Device device, ByteString value)
        {
            device.setIdBytes(value);
        }

        public static void assignLastUpdateDate(Device device, long value)
        {
            device.setLastUpdateDate(value);
        }

        public static void assignName(Device device, String value)
        {
            device.setName(value);
        }

        public static void assignNameBytes(Device device, ByteString value)
        {
            device.setNameBytes(value);
        }

        public static void assignRegistrationDate(Device device, long value)
        {
            device.setRegistrationDate(value);
        }

        public static void assignStatus(int value, Device device)
        {
            device.setStatus(value);
        }

        public static Device defaultInstanceForBuilder()
        {
            return DEFAULT_INSTANCE;
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(ByteBuffer data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(ByteString data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(byte[] data) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(InputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseDelimitedFrom(InputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(CodedInputStream input) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device.Builder newBuilder()
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device.Builder)DEFAULT_INSTANCE.createBuilder();
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device.Builder newBuilder(com.syladex.fc.proto_java.SyladexSync.Device prototype)
        {
            return (com.syladex.fc.proto_java.SyladexSync.Device.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static com.syladex.fc.proto_java.SyladexSync.Device getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static Parser<com.syladex.fc.proto_java.SyladexSync.Device> parser()
        {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1)
        {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new com.syladex.fc.proto_java.SyladexSync.Device();
                case NEW_BUILDER:
                    return new com.syladex.fc.proto_java.SyladexSync.Device.Builder(0);
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = {"id_", "name_", "status_", "registrationDate_", "lastUpdateDate_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0004\u0004\u0002\u0005\u0002", objects);
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<com.syladex.fc.proto_java.SyladexSync.Device> parser = PARSER;
                    if (parser == null) {
                        synchronized (com.syladex.fc.proto_java.SyladexSync.Device.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Device>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
            }
            throw new UnsupportedOperationException();
        }

        static {
            com.syladex.fc.proto_java.SyladexSync.Device defaultInstance = new com.syladex.fc.proto_java.SyladexSync.Device();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(com.syladex.fc.proto_java.SyladexSync.Device.class, defaultInstance);
        }

    }

    public static interface DeviceOrBuilder extends MessageLiteOrBuilder
    {
        String getId();

        ByteString getIdBytes();

        String getName();

        ByteString getNameBytes();

        int getStatus();

        long getRegistrationDate();

        long getLastUpdateDate();

        @Override
        boolean isInitialized();

        @Override
        MessageLite getDefaultInstanceForType();
    }
}
