-- Sample data: a company with shares, a company with none, its socios and the share types.
INSERT INTO aco_empresas (ID_EMPRESA, NOMBRE_EMPRESA, CANTIDAD_ACCIONES) VALUES
    (1, 'Inversiones del Valle, S.A.', 1000),
    (2, 'Comercial Sin Acciones, S.A.', 0);

INSERT INTO aco_socios (ID_SOCIO, ID_EMPRESA, NIT, NOMBRE) VALUES
    (1, 1, '1234567-8', 'María López'),
    (2, 1, '2345678-9', 'Juan Pérez'),
    (3, 1, '3456789-0', 'Ana García'),
    (4, 2, '4567890-1', 'Carlos Ruiz');

INSERT INTO aco_acciones_tipo_acciones (ID_TIPO_ACCIONES, TIPO, VOTO, EDITABLE, ESTADO) VALUES
    (1, 'Comunes', 'S', 0, 'A'),
    (2, 'Preferentes', 'L', 1, 'A'),
    (3, 'Sin voto', 'N', 0, 'A'),
    (4, 'Fundador', 'S', 0, 'I');
